package com.google.common.eventbus;

import java.lang.annotation.Annotation;
import java.util.Iterator;
import java.util.concurrent.Executor;

/**
 * Event bus that keeps the asynchronous legacy dispatcher for post while fire delivers on the
 * calling thread through a per-thread queue.
 */
public class AsyncSyncEventBus extends EventBus {
  /**
   * The per-thread queue makes events fired from a subscriber run after the current event
   * finishes, in order, instead of nesting.
   */
  private Dispatcher syncDispatcher = Dispatcher.perThreadDispatchQueue();


  /**
   * Every constructor uses the legacy asynchronous dispatcher for the inherited posting path, with
   * the logging handler unless one is given.
   */
  public AsyncSyncEventBus( String identifier, Executor executor, Class<? extends Annotation> annotationClass) {
    super(identifier, executor, Dispatcher.legacyAsync(), LoggingHandler.INSTANCE, annotationClass);
  }

  public AsyncSyncEventBus(Executor executor, SubscriberExceptionHandler handler, Class<? extends Annotation> annotationClass) {
    super("default", executor, Dispatcher.legacyAsync(), handler, annotationClass);
  }

  public AsyncSyncEventBus( Executor executor, Class<? extends Annotation> annotationClass) {
    super("default",executor, Dispatcher.legacyAsync(), LoggingHandler.INSTANCE, annotationClass);
  }


  /**
   * Posts an event to all registered subscribers.  This method will return
   * successfully after the event has been posted to all subscribers, and
   * regardless of any exceptions thrown by subscribers.
   *
   * <p>If no subscribers have been subscribed for {@code event}'s class, and
   * {@code event} is not already a {@link DeadEvent}, it will be wrapped in a
   * DeadEvent and reposted.
   *
   * @param event event to post.
   */
  public void fire(Object event) {
    // Subscribers are looked up by the event's class hierarchy at the moment of firing.
    Iterator<Subscriber> eventSubscribers = getSubscribers().getSubscribers(event);
    if (eventSubscribers.hasNext()) {
        syncDispatcher.dispatch(event, eventSubscribers);
    } else if (!(event instanceof DeadEvent)) {
      // the event had no subscribers and was not itself a DeadEvent
        fire(new DeadEvent(this, event));
    }
  }

}
