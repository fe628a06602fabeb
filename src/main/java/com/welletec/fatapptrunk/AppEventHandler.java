/*
 * Gives services a Queue whose post hands each task to a sink; the sink's owner decides when the
 * task runs.
 */
package com.welletec.fatapptrunk;

/**
 * Hands a service's start-up work to the app's run chains. Tasks posted on queue go to the startup
 * chain, which FatApp runs once every service has been initialised.
 */
public class AppEventHandler {

    public interface RunnableSink {
        void add(Runnable task);
    }

    public final Queue queue;

    public AppEventHandler(RunnableSink startup, RunnableSink postStartup, RunnableSink later) {
        queue = new Queue(startup);
    }

    public static class Queue {
        private final RunnableSink sink;

        Queue(RunnableSink sink) {
            this.sink = sink;
        }

        /**
         * post never runs the task itself; it only adds it, so code that posts here must not
         * expect the task's effects on return.
         */
        public void post(Runnable task) {
            sink.add(task);
        }
    }
}
