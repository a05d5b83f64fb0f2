/*
 * Declares a trigger with no members of its own; all behaviour comes from TriggerCallbackHolder.
 */
package monitor;

import app.trigger.TriggerCallbackHolder;

public final class DeviceBootMonitor extends TriggerCallbackHolder { /* empty class */ }
