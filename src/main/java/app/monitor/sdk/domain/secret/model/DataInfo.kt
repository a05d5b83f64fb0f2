/*
 * Declares the DataInfo type, which has no state or behavior.
 */
package app.monitor.sdk.domain.secret.model

class DataInfo
