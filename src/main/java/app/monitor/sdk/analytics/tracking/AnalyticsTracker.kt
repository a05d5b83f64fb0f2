package app.monitor.sdk.analytics.tracking

/**
 * Receives the SDK's analytics events.
 */
interface AnalyticsTracker
