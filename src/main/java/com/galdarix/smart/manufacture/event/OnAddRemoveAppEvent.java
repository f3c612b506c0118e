/*
 * Empty class that carries no data, so only its type can act as a signal.
 */
package com.galdarix.smart.manufacture.event;

public class OnAddRemoveAppEvent {
}
