// Stand-in for OPPO's push SDK (ColorOS mcssdk), which no Maven registry serves: only what this app calls.
package com.coloros.mcssdk.mode;

/** The answer to a push command (register, tags, …); this app only passes it on, so it holds nothing. */
public class CommandMessage {
}
