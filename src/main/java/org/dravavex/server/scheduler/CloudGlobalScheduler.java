package org.dravavex.server.scheduler;

import com.google.inject.Singleton;

import org.dravavex.api.scheduler.GlobalScheduler;

@Singleton
public class CloudGlobalScheduler implements GlobalScheduler {
}
