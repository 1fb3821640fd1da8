/*
 * Carries one message: its topic, raw payload bytes, QoS level and retained flag. WMQClient passes
 * it to native publish and hands it back through the MessagingCallback publish and receive events.
 * Only setQos validates its input; the four-argument constructor and the public fields accept any
 * values.
 */
package com.belribex.wmq;

import android.support.annotation.Keep;

@Keep
public class Message {
    public static final int QOS_AT_LEAST_ONCE = 1;
    public static final int QOS_AT_MOST_ONCE = 0;
    public static final int QOS_EXACTLY_ONCE = 2;
    public String topic;
    public byte[] payload;
    public int qos;
    public boolean retained;

    public Message() {
        this.topic = null;
        this.payload = null;
        this.qos = 0;
        this.retained = false;
    }

    /**
     * Unlike setQos, this constructor stores qos unchecked, so a value such as 5 is kept as is.
     * The first four assignments reset the defaults and are then overwritten by the arguments.
     */
    public Message(String topic, byte[] payload, int qos, boolean retained) {
        this.topic = null;
        this.payload = null;
        this.qos = 0;
        this.retained = false;
        this.topic = topic;
        this.payload = payload;
        this.qos = qos;
        this.retained = retained;
    }

    public byte[] getPayload() {
        return this.payload;
    }

    public int getQos() {
        return this.qos;
    }

    public String getTopic() {
        return this.topic;
    }

    public boolean isRetained() {
        return this.retained;
    }

    @Keep
    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public void setQos(int qos) {
        // Accepts exactly 0, 1 or 2. For example, 3 throws and leaves the previous qos unchanged.
        if (qos == QOS_AT_MOST_ONCE || qos == QOS_AT_LEAST_ONCE || qos == QOS_EXACTLY_ONCE) {
            this.qos = qos;
            return;
        }
        throw new IllegalArgumentException("QoS can only be 0, 1, 2.");
    }

    @Keep
    public void setRetained(boolean retained) {
        this.retained = retained;
    }

    @Keep
    public void setTopic(String topic) {
        this.topic = topic;
    }

    @Override
    public String toString() {
        // Decodes the payload with the platform default charset; a null payload prints as null.
        return "Message{topic='" + this.topic + '\'' + ", payload=" + (this.payload == null ? "null" : new String(this.payload)) + ", qos=" + this.qos + ", retained=" + this.retained + '}';
    }
}
