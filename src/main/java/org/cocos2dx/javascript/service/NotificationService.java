/*
 * Schedules a single delayed local notification from a start intent carrying a body text and a
 * delay in seconds. Each start cancels the pending reminder and posts a fresh Runnable on a
 * main-thread Handler. When it fires, it builds a notification that opens AppActivity, posts it,
 * and stops the service. onDestroy cancels any reminder still pending, and binding is not
 * supported.
 */
package org.cocos2dx.javascript.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.taurusgame.slots.quest.casino.free.R;

import org.cocos2dx.javascript.AppActivity;

public class NotificationService extends Service
{
    public static final String TAG = "NotificationService";

    public NotificationBinder m_Binder = null;

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent arg0)
    {
        // Returning null means clients cannot bind, so the service is driven only through start
        // intents.
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        return false;
    }

    /**
     * The handler and runnables are kept as fields so a later start or onDestroy can cancel the
     * reminder still waiting; only slot 0 is ever filled.
     */
    private Handler m_handler = null;
    private Runnable[] m_runnable = null;

    @Override
    public int onStartCommand(Intent i, int flags, int startId)
    {
        Log.d(TAG, "service onStartCommand");

        Log.d(TAG, "body:" + i.getExtras().get("body"));
        Log.d(TAG, "seconds:" + i.getExtras().getLong("seconds"));

        // Clearing the earlier callback makes each start replace the pending reminder rather than
        // stack a second one, so only the latest body and delay fire.
        if (m_runnable != null)
        {
            for (int index = 0; index < m_runnable.length; index++)
            {
                m_handler.removeCallbacks(m_runnable[index]);
            }
        }
        m_runnable = new Runnable[2];

        String body = "slots";
        long seconds = 300;
        if (i != null)
        {
            body = (String) i.getExtras().get("body");
            seconds = i.getExtras().getLong("seconds");
            i.getExtras().getInt("notify");
        }
        // body is reassigned above, so it is not effectively final; this copy is what the
        // anonymous Runnable can capture.
        String bodyText = body;

        // The Handler binds to the thread calling onStartCommand, which for a service is the main
        // thread, so run executes there.
        m_handler = new Handler();
        Runnable r = new Runnable()
        {
            @Override
            public void run()
            {
                NotificationManager mNotificationManager = (NotificationManager) NotificationService.this.getSystemService(NOTIFICATION_SERVICE);

                Notification.Builder builder;

                int mIcon = R.mipmap.ic_launcher;
                CharSequence gameTitle = NotificationService.this.getApplicationContext().getString(com.master.permissionhelper.R.string.app_name);
                CharSequence gameContent = bodyText;

                Log.d(TAG, "game Title:" + gameTitle.toString());
                long when = System.currentTimeMillis();
                Intent intent = new Intent(NotificationService.this.getApplicationContext(), AppActivity.class);

                // Request code 0 with no flags means repeated reminders share one PendingIntent to
                // AppActivity.
                PendingIntent pendingIntent = PendingIntent.getActivity(NotificationService.this.getApplicationContext(), 0, intent, 0);
                builder = new Notification.Builder(NotificationService.this.getApplicationContext())
                        .setContentTitle(gameTitle)  //标题
                        .setContentText(gameContent) //子内容
                        .setSmallIcon(mIcon)    //设置小图标
                        .setWhen(when)          //通知时间
                        .setDefaults(Notification.DEFAULT_ALL)  //设置默认的提示音，振动方式，灯光
                        .setContentIntent(pendingIntent);

                Notification noti = builder.build();
                Log.d(TAG, "notifacation is ok:" + bodyText);
                // The fixed id 100 makes a newer reminder replace one still shown instead of
                // adding another.
                mNotificationManager.notify(100, noti);
                // Posted, so the service ends and a restart can't redeliver it.
                stopSelf(startId);
            }
        };
        // Converts to milliseconds, e.g. 300 seconds gives 300000 ms, five minutes.
        long delayMillis = seconds * 1000;
        m_handler.postDelayed(r, delayMillis);
        m_runnable[0] = r;

        // If the process is killed before the reminder fires, the system restarts the service with
        // the same intent, and the full delay starts over.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy()
    {
        // The null checks cover destruction before any start; removing callbacks stops a reminder
        // from firing after the service is gone.
        if ((m_handler != null) && (m_runnable != null))
        {
            int length = m_runnable.length;
            for (int i = 0; i < length; i++)
            {
                m_handler.removeCallbacks(m_runnable[i]);
            }
        }

        super.onDestroy();
    }

    /**
     * onBind never returns an instance of this binder, and its method does nothing.
     */
    class NotificationBinder extends Binder
    {
        public void startNotification()
        {

        }
    }
}
