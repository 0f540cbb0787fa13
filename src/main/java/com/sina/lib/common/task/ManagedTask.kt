package com.sina.lib.common.task

import com.sina.lib.common.async.TaskKey

/**
 * A task that lives in [TaskRegistry] from [register] until [release] (or [unregister]). Its key is
 * the simple class name plus [name]; a singleton task fails to register while another task with the
 * same key is registered.
 */
open class ManagedTask(private val singleton: Boolean, name: String?) {

    /**
     * Instances of the same class with the same name share a key, and the singleton check compares
     * that key.
     */
    @JvmField
    val taskKey: TaskKey = TaskKey(javaClass.simpleName, name)

    /**
     * @return false when a singleton task with the same key is already registered
     */
    open fun register(): Boolean {
        return TaskRegistry.getInstance().add(this, singleton)
    }

    fun execute(): Boolean {
        return register()
    }

    fun start() {
        // The result is dropped. Use execute to learn that a singleton was refused.
        register()
    }

    /**
     * Ends the task; the success value is for subclasses.
     */
    open fun release(success: Boolean) {
        // Removes the entry only if this instance is the one registered.
        TaskRegistry.getInstance().remove(this)
    }

    fun unregister() {
        TaskRegistry.getInstance().remove(this)
    }
}
