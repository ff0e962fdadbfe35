/*
 * Guice singleton that implements AsyncScheduler and declares no members of its own.
 */
package org.dravavex.server.scheduler;

import com.google.inject.Singleton;

import org.dravavex.api.scheduler.AsyncScheduler;

@Singleton
public class CloudAsyncScheduler implements AsyncScheduler {
}
