package de.rpgframework.devices;

/**
 * Stand-in for the host API's device service, which this framework does not provide.
 */
public interface DeviceService {

}
