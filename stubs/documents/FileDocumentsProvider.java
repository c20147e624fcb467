package documents;

import android.Manifest;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsProvider;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Stand-in for the system's documents provider behind the folder picker, which Robolectric lacks;
 * for tests only. A document id is a path below the app's files/documents folder, and the tree
 * that the picker would hand back is the folder "root" there. It does only what
 * DocumentFile.fromTreeUri's createDirectory, createFile and getUri and
 * ContentResolver.openOutputStream reach.
 */
public class FileDocumentsProvider extends DocumentsProvider {
    public static final String AUTHORITY = "documents.stub";
    public static final String ROOT = "root";

    /**
     * Registers the provider and returns the tree URI that the picker answers with.
     */
    public static Uri register() {
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        info.exported = true;
        info.grantUriPermissions = true;
        info.readPermission = Manifest.permission.MANAGE_DOCUMENTS;
        info.writePermission = Manifest.permission.MANAGE_DOCUMENTS;
        Robolectric.buildContentProvider(FileDocumentsProvider.class).create(info);
        return DocumentsContract.buildTreeDocumentUri(AUTHORITY, ROOT);
    }

    public static File file(Context context, String documentId) {
        return new File(new File(context.getFilesDir(), "documents"), documentId);
    }

    @Override
    public boolean onCreate() {
        return file(getContext(), ROOT).mkdirs();
    }

    /**
     * A name that is taken gets " (n)" added, as the system's provider does.
     */
    @Override
    public String createDocument(String parentDocumentId, String mimeType, String displayName)
            throws FileNotFoundException {
        String name = displayName;
        for (int n = 1; file(getContext(), parentDocumentId + "/" + name).exists(); n++) {
            name = displayName + " (" + n + ")";
        }
        String documentId = parentDocumentId + "/" + name;
        File created = file(getContext(), documentId);
        try {
            boolean made = Document.MIME_TYPE_DIR.equals(mimeType) ? created.mkdir() : created.createNewFile();
            if (made) return documentId;
        } catch (IOException e) {
            // Reported below as the provider's own failure.
        }
        throw new FileNotFoundException("cannot create " + documentId);
    }

    @Override
    public boolean isChildDocument(String parentDocumentId, String documentId) {
        return documentId.startsWith(parentDocumentId + "/");
    }

    @Override
    public ParcelFileDescriptor openDocument(String documentId, String mode, CancellationSignal signal)
            throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(getContext(), documentId), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Cursor queryRoots(String[] projection) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Cursor queryDocument(String documentId, String[] projection) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Cursor queryChildDocuments(String parentDocumentId, String[] projection, String sortOrder) {
        throw new UnsupportedOperationException();
    }
}
