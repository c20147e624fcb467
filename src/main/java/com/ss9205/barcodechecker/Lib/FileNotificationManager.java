/*
 * Shows the export's state as one notification that is updated in place. The constructor loads the
 * status strings, registers the channel on Android O and newer, and prepares one shared builder.
 * notifyStart shows an indeterminate bar. notifyCancel, notifySuccess or notifyFail then replaces
 * it under the same id. Because the builder is reused, an earlier content intent stays attached in
 * later calls unless it is set again.
 */
package com.ss9205.barcodechecker.Lib;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.ss9205.barcodechecker.MainActivity.MainActivity;
import com.ss9205.barcodechecker.R;

public class FileNotificationManager {
    private String str_noti_inprogress;
    private String str_noti_finished;
    private String str_noti_canceled;
    private String str_noti_failed;
    private String str_noti_nothing;
    private NotificationManagerCompat notiManager;
    private NotificationCompat.Builder notiBuilder;
    private Context context;

    public static final String NAME = "FILE_EXPORT";
    public static final String CHANNELID = "ID_FILE_EXPORT";
    public static final String DESCRIPTION = "DESC_FILE_EXPORT";
    /**
     * Every post uses this id, so each call replaces the notification already shown instead of
     * adding another.
     */
    public static final int NOTIID = 98231;

    public FileNotificationManager(Context context){
        createNotificationChannel(context);
        this.context = context;
        notiManager = NotificationManagerCompat.from(context);
        notiBuilder = new NotificationCompat.Builder(context, CHANNELID);
        notiBuilder.setContentTitle(context.getString(R.string.title_noti));
        notiBuilder.setSmallIcon(R.drawable.ic_save_alt_24px);
        notiBuilder.setPriority(NotificationCompat.PRIORITY_LOW);
        // Tapping the notification also removes it.
        notiBuilder.setAutoCancel(true);
    }

    /**
     * Also loads the status texts. The constructor calls it before the builder is made.
     */
    private void createNotificationChannel(Context context) {
        str_noti_inprogress = context.getString(R.string.str_export_progress);
        str_noti_finished = context.getString(R.string.str_export_success);
        str_noti_canceled = context.getString(R.string.str_export_cancelled);
        str_noti_failed = context.getString(R.string.str_export_fail);
        str_noti_nothing = context.getString(R.string.str_export_nothing);
        // Notification channels exist only from Android O. Older versions ignore the channel id
        // given to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNELID, NAME, importance);
            channel.setDescription(DESCRIPTION);
            channel.enableVibration(false);

            NotificationManager manager = context.getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);
        }
    }

    public void notifyStart(){
        notiBuilder.setContentText(str_noti_inprogress);
        // With indeterminate set to true, the maximum and progress values are ignored and an
        // animated bar is shown.
        notiBuilder.setProgress(1,0,true);
        notiManager.notify(NOTIID, notiBuilder.build());
    }

    public void notifyCancel(){
        Intent intent = new Intent(context, MainActivity.class);
        notiBuilder.setContentText(str_noti_canceled);
        // Zero maximum and progress with indeterminate false remove the progress bar.
        notiBuilder.setProgress(0,0,false);
        // Tapping opens MainActivity. FLAG_CANCEL_CURRENT replaces any earlier pending intent that
        // uses request code 0.
        notiBuilder.setContentIntent(PendingIntent.getActivity(context,0,intent,PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE));
        notiManager.notify(NOTIID, notiBuilder.build());
    }

    /**
     * No content intent is set here, so one set earlier by notifyCancel or notifyFail on this
     * builder stays attached.
     */
    public void notifySuccess(){
        notiBuilder.setContentText(str_noti_finished);
        notiBuilder.setProgress(0,0,false);
        notiManager.notify(NOTIID, notiBuilder.build());
    }

    public void notifyFail(int errCode){
        Intent intent = new Intent(context, MainActivity.class);
        // FAILTOEXPORT shows the failed text. Any other code, such as the 0 from an export with no
        // categories, shows the nothing-to-export text.
        if(errCode == FileHandler.FAILTOEXPORT) notiBuilder.setContentText(str_noti_failed);
        else notiBuilder.setContentText(str_noti_nothing);
        notiBuilder.setProgress(0,0,false);
        notiBuilder.setContentIntent(PendingIntent.getActivity(context,0,intent,PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE));
        notiManager.notify(NOTIID, notiBuilder.build());
    }
}
