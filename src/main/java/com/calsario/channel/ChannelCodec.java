package com.calsario.channel;

/**
 * The encoding of the daily counters kept in EventTable.
 */
class ChannelCodec {

    static String encode(String text) {
        return Codec.encode(text);
    }

    static String decode(String text) {
        return Codec.decrypt(text);
    }
}
