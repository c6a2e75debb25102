package com.tencent.mtt.browser.push.service;

/**
 * Tells the push service running in this process what became of a push: events (shown, dropped,
 * clicked ...) and states (5: its type or the service is off, -1: expired), which the service
 * sends with its next feedback. Nothing is recorded while the service is not running.
 */
public class PushNotifyManager
{
    private static PushNotifyManager instance;

    public static synchronized PushNotifyManager getInstance()
    {
        if (instance == null)
            instance = new PushNotifyManager();
        return instance;
    }

    public void report(int appId, int msgId, int type)
    {
        report(appId, msgId, type, (byte) 0);
    }

    /** src tells where the event came from, 0 for the push itself. */
    public void report(int appId, int msgId, int type, byte src)
    {
        PushRemoteService service = PushRemoteService.getInstance();
        if (service != null)
            service.addReport(appId, msgId, type, src);
    }

    public void reportState(int appId, int msgId, int state)
    {
        PushRemoteService service = PushRemoteService.getInstance();
        if (service != null)
            service.addFeedback(appId, msgId, (byte) state);
    }
}
