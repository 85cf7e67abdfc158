/*
 * Queues analytics events and unhandled exceptions onto an executor and delivers them through an
 * IMetricaService. When the reporter is in the background or the connector reports no connection,
 * events go to the session via session.a instead, and exceptions are sent by starting a service
 * with the event as intent extras. The background flag starts true. The connector callback f()
 * flushes pending sessions, notifies listeners and clears the flag, and h() and g() set it again.
 * processEvent fixes the delivery order: an optional init, background init or manual session start
 * event, then the event itself, then a referrer event when one is held.
 */
package com.yandex.metrica;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import java.util.List;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

class ah implements u.a
{

    private final Context context;

    private final u serviceConnector;

    private final ExecutorService executor;

    private final NativeCrashesHelper nativeCrashesHelper;

    private List<u.a> listeners;

    private am config;

    private af session;

    /**
     * While true, EventTask and ExceptionTask bypass the live service; only f() clears it.
     */
    private boolean background = true;

    private b appEnvironment;

    /**
     * Queued once per event by a(g, af); it keeps the session passed at queue time, not the
     * session field.
     */
    private final class EventTask implements Runnable
    {

        private final g event;

        private final af session;

        public EventTask(g event, af session)
        {
            this.event = event;
            this.session = session;
        }


        @Override
        public void run()
        {
            // When the session's e() returns false, the event is dropped without sending or
            // retrying.
            if(!this.session.e())
            {
                return;
            }

            try
            {
                // Offline path: the event is handed to session.a and serviceConnector.a() is
                // called, with no remote call.
                if (background || !serviceConnector.e())
                {
                    this.session.a(this.event);
                    serviceConnector.a();
                    return;
                }

                IMetricaService service = serviceConnector.f();
                // A connected state can still yield no service; the event is then dropped.
                if (null == service)
                {
                    return;
                }
                processEvent(ah.this, service, event, this.session);
            }
            catch (Exception unused)
            {
                // Any failure, including a RemoteException from the send, ends in
                // serviceConnector.a(); this task does not re-queue the event.
                serviceConnector.a();
            }
        }
    }

    // Sends the event, preceded by init, background init or manual session start events when needed
    static void processEvent(ah eventReporter, IMetricaService iMetricaService, g event, af session) throws RemoteException {
        // Passes this reporter to the registry's a; h() and g() later pass it to the same
        // registry's b.
        s.a(eventReporter.context).a(eventReporter);
        y.a(eventReporter.context, event);
        session.a(eventReporter.config);
        boolean needToInitBackground = false;
        // Startup events skip the session bookkeeping, the native crash step and the referrer
        // step.
        if (m.a.EVENT_TYPE_STARTUP.a() == event.c()) {
            sendEvent(iMetricaService, event, session);
        } else {
            boolean dispatchSessionStart = false;
            if (session.a()) {
                int typeValue = event.c();
                // dispatchSessionStart is true only when session.a() holds and the event is either
                // a manual session start or an activity start.
                if (!((m.a.EVENT_TYPE_SESSION_START_MANUALLY.a() == typeValue) | (m.a.EVENT_TYPE_ACTIVITY_START.a() == typeValue))) {
                    dispatchSessionStart = false;
                } else {
                    dispatchSessionStart = true;
                }
            }

            boolean sessionWasClosedBefore = session.b();
            // Worked cases: a closed session with no start sends INIT_BACKGROUND. A closed session
            // with a start sends INIT and calls session.c(). An open session with a start sends
            // SESSION_START_MANUALLY and calls session.c(). An open session with no start sends
            // only the event.
            needToInitBackground = sessionWasClosedBefore && !dispatchSessionStart;
            if (sessionWasClosedBefore || dispatchSessionStart) {
                if (needToInitBackground) {
                    sendEventType(m.a.EVENT_TYPE_INIT_BACKGROUND, iMetricaService, session);
                    // Identity goes through a(g, af), so it is queued as its own EventTask rather
                    // than sent inline like the init event.
                    eventReporter.sendIdentity(new JSONObject(), session);
                    session.a(eventReporter.context);
                } else {
                    if (sessionWasClosedBefore) {
                        sendEventType(m.a.EVENT_TYPE_INIT, iMetricaService, session);
                        eventReporter.sendIdentity(new JSONObject(), session);
                        session.a(eventReporter.context);
                        session.c();
                    } else {
                        sendEventType(m.a.EVENT_TYPE_SESSION_START_MANUALLY, iMetricaService, session);
                        session.c();
                    }
                }
            }

            eventReporter.nativeCrashesHelper.a(session.d(), eventReporter, eventReporter.executor);
            // The event is sent only after any init or session start event from this same call.
            sendEvent(iMetricaService, event, session);
            aa referrerInfoHolder = aa.a.a;

            // A held referrer follows the event as a REFERRER event built with an empty first
            // argument, and then referrerInfoHolder.b(context) runs.
            if (referrerInfoHolder.a()) {
                String referrer = referrerInfoHolder.b();
                sendEvent(iMetricaService, new g("", referrer, m.a.EVENT_TYPE_REFERRER.a()), session);
                referrerInfoHolder.b(eventReporter.context);
            }
        }

        if (a.a()) {
            eventReporter.serviceConnector.c();
        }

    }

    /**
     * Queued by a(Throwable, af); unlike EventTask, it does not check session.e() before
     * delivering.
     */
    private final class ExceptionTask implements Runnable
    {
        private final Throwable throwable;

        private final af session;

        public ExceptionTask(Throwable throwable, af session)
        {
            this.throwable = throwable;
            this.session = session;
        }

        @Override
        public void run()
        {
            // The stack trace text is built once, before the branch, so both delivery paths carry
            // it.
            String stackTraceString = au.a(null, this.throwable);
            // Background or disconnected: instead of going to the session as in EventTask, the
            // exception leaves at once through a started service carrying the event as extras.
            if (background || !serviceConnector.e()) {
                session.a(config);
                g event = new g(stackTraceString, m.a.EVENT_TYPE_EXCEPTION_UNHANDLED.a());
                y.a(context, event);

                Intent intent = ak.c(context);
                intent.putExtras(event.a(this.session.f()));
                context.startService(intent);
            } else {
                // The foreground path calls serviceConnector.c() before fetching the service.
                serviceConnector.c();
                IMetricaService service = serviceConnector.f();

                // Without a service the exception is dropped, and the intent path is not tried.
                if (null == service) {
                    return;
                }

                g event = new g(stackTraceString, m.a.EVENT_TYPE_EXCEPTION_UNHANDLED.a());
                try {
                    processEvent(ah.this, service, event, this.session);
                } catch (Exception exception) {
                    // A failed send is delivered the background way, by starting the service.
                    Intent intent = ak.c(context);
                    intent.putExtras(event.a(this.session.f()));
                    context.startService(intent);
                }

            }
        }
    }

    /**
     * Replays the events returned by session.h() through processEvent; e() and b(af) queue it.
     */
    private final class SessionFlushTask implements Runnable
    {

        private final af session;

        public SessionFlushTask(af session)
        {
            this.session = session;
        }

        @Override
        public void run()
        {
            // The service is fetched once. If it is null, the loop still walks the events but
            // sends none.
            IMetricaService service = serviceConnector.f();
            try {
                for (g event : this.session.h()) {
                    if (null != service) {
                        processEvent(ah.this, service, event, this.session);
                    }
                }
            } catch (Exception exception) {
            }
        }
    }

    ah(final ExecutorService executorService, final Context context)
    {
        serviceConnector = new u(context);
        // Registers this object as the connector's u.a listener, so f(), g() and h() become its
        // callbacks.
        serviceConnector.a(this);
        executor = executorService;
        this.context = context;
        nativeCrashesHelper = new NativeCrashesHelper(context);
        // appEnvironment is the session used for startup events in b() and for flushes in e().
        appEnvironment = new b();
        appEnvironment.d().b(context.getPackageName());
    }

    void a(final af reportSession)
    {
        session = reportSession;
    }

    void a(final am metricaConfig)
    {
        config = metricaConfig;
        appEnvironment.a(metricaConfig);
    }

    void a(final h listener)
    {
        appEnvironment.a(listener);
    }

    /**
     * Must be called before f(), which iterates listeners without a null check.
     */
    void a(List<u.a> listeners)
    {
        this.listeners = listeners;
    }

    void a()
    {
        nativeCrashesHelper.a();
    }

    void a(boolean isEnabled, af reportSession)
    {
        nativeCrashesHelper.a(isEnabled, reportSession.d());
    }

    void a(String crashDescription, af reportSession)
    {
        a(m.a(m.a.EVENT_TYPE_NATIVE_CRASH, crashDescription), reportSession);
    }

    /**
     * Uses the session last set through a(af); it stays null until that setter runs.
     */
    void a(final String crashDescription)
    {
        a(crashDescription, session);
    }

    void a(final g event, final af session)
    {
        // serviceConnector.d() runs on the caller's thread before queuing, for events and
        // exceptions alike.
        serviceConnector.d();
        executor.execute(new EventTask(event, session));
    }

    void b()
    {
        // The startup event is reported under appEnvironment, not under the current session.
        a(m.a(m.a.EVENT_TYPE_STARTUP), appEnvironment);
    }

    void a(Throwable throwable, af reportSession)
    {
        serviceConnector.d();
        executor.execute(new ExceptionTask(throwable, reportSession));
    }

    void c()
    {
        serviceConnector.d();
    }

    void d()
    {
        serviceConnector.c();
    }

    @Override
    public void f()
    {
        // Pending appEnvironment events are queued for flushing before the listeners run and
        // before background is cleared.
        e();
        for (u.a listener : listeners)
        {
            listener.f();
        }
        background = false;
    }

    @Override
    public void h()
    {
        // Passes this reporter to the registry's b and returns to background mode; g() repeats
        // these steps.
        final s registry = s.a(context);
        registry.b(this);
        background = true;
    }

    @Override
    public void g()
    {
        final s registry = s.a(context);
        registry.b(this);
        background = true;
    }

    private static void sendEvent(IMetricaService metricaService, g event,
                                  af session) throws RemoteException
    {
        // Each send serializes the event with session.f() and makes one reportData call; a
        // RemoteException propagates to the caller.
        metricaService.reportData(event.a(session.f()));
    }

    private static void sendEventType(m.a type, IMetricaService metricaService,
                                      af session) throws RemoteException
    {
        sendEvent(metricaService, m.a(type), session);
    }

    private void sendIdentity(JSONObject identity, af session)
    {
        // Reports new o(identity).toString() as an IDENTITY event; both callers in processEvent
        // pass an empty JSONObject.
        a(m.a(m.a.EVENT_TYPE_IDENTITY, new o(identity).toString()), session);
    }

    void e()
    {
        // A flush is queued only when appEnvironment.g() holds; b(af) applies the same rule to any
        // session.
        if (appEnvironment.g())
        {
            executor.execute(new SessionFlushTask(appEnvironment));
        }
    }

    void b(af session)
    {
        if (session.g())
        {
            executor.execute(new SessionFlushTask(session));
        }
    }
}
