package app.service.speedtest;

/**
 * What a service connection hands its request for, once the service is connected.
 */
public interface ServiceListener {
}
