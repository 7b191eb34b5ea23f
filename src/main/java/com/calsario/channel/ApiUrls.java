package com.calsario.channel;

/**
 * The SDK's own servers: the event-key config, the device config (user id) and the event upload.
 */
class ApiUrls {

    static final String configUrl = "https://channel.example/api/config";

    static final String deviceConfigUrl = "https://channel.example/api/device";

    static final String sendDataUrl = "https://channel.example/api/data";
}
