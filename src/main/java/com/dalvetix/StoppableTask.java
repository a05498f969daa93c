/*
 * Base for worker Runnables that can also be asked to stop through cancel().
 */
package com.dalvetix;

abstract class StoppableTask implements Runnable {
    public abstract void cancel();
}
