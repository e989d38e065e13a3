/*
 * Collects local broadcasts for tests and runs Robolectric's main looper until the expected ones
 * arrive. The constructor registers the receiver for the given actions with the application's
 * LocalBroadcastManager, onReceive appends each intent to a shared list, and await and count read
 * that list; close unregisters the receiver. startNext turns the next intent the app passed to
 * startService into a created and started service, and waitUntil idles the main looper so that
 * queued work and deliveries run.
 */
package com.dorsavex.kicauburunglengkap;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Starts the services the code under test started, as Android would, and collects broadcasts. */
final class ServiceRunner extends BroadcastReceiver {
  /**
   * Synchronized because await and count may read while broadcasts are added; streaming the list
   * still needs the explicit lock that find and count take.
   */
  final List<Intent> received = Collections.synchronizedList(new ArrayList<>());

  ServiceRunner(String... actions) {
    IntentFilter filter = new IntentFilter();
    for (String action : actions) filter.addAction(action);
    // An intent matches only if all its categories are in the filter, so adding DEFAULT lets
    // intents carrying that category through as well as those with none.
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(this, filter);
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    received.add(intent);
  }

  void close() {
    LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).unregisterReceiver(this);
  }

  /** The first broadcast received with this action, waiting for it if need be. */
  Intent await(String action) {
    // find returns the earliest match in arrival order, so repeated calls give the same intent
    // even after more arrive.
    waitUntil(() -> find(action) != null);
    return find(action);
  }

  int count(String action) {
    synchronized (received) {
      // With two broadcasts of action A and one of B received, count("A") is 2.
      return (int) received.stream().filter(i -> action.equals(i.getAction())).count();
    }
  }

  private Intent find(String action) {
    synchronized (received) {
      return received.stream().filter(i -> action.equals(i.getAction())).findFirst().orElse(null);
    }
  }

  /** Creates and starts the service of the next intent a component started. */
  static ServiceController<? extends Service> startNext() throws ClassNotFoundException {
    // Each call takes one intent off Robolectric's queue of started services; with none queued the
    // intent is null, and an intent without an explicit component also fails on getComponent.
    Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
    // Runs onCreate, then onStartCommand with flags 0 and start id 1.
    return Robolectric.buildService(type, intent).create().startCommand(0, 1);
  }

  /** Runs the main looper until the condition holds, for ten seconds at most. */
  static void waitUntil(BooleanSupplier condition) {
    long end = System.currentTimeMillis() + 10000;
    while (true) {
      // Runs the tasks queued on the main looper, which is where LocalBroadcastManager delivers
      // the broadcasts it has posted.
      shadowOf(Looper.getMainLooper()).idle();
      if (condition.getAsBoolean()) return;
      // The condition is checked before the deadline, so it still gets one check after the last
      // idle.
      if (System.currentTimeMillis() > end) fail("timed out");
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        // Interruption becomes a test failure instead of being swallowed.
        throw new AssertionError(e);
      }
    }
  }
}
