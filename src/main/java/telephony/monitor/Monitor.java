/*
 * Contract for a component that can be started and stopped.
 */
package telephony.monitor;

public interface Monitor {

    void start();

    void stop();

}
