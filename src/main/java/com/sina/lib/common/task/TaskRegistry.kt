/*
 * One shared map from TaskKey to ManagedTask; every read and write synchronizes on the map itself.
 */
package com.sina.lib.common.task

import com.sina.lib.common.async.TaskKey

/**
 * The running [ManagedTask]s by key.
 */
class TaskRegistry private constructor() {

    private val tasks = HashMap<TaskKey, ManagedTask>()

    fun getTask(key: TaskKey): ManagedTask? {
        synchronized(tasks) {
            return tasks[key]
        }
    }

    internal fun add(task: ManagedTask, singleton: Boolean): Boolean {
        synchronized(tasks) {
            val current = tasks[task.taskKey]
            // Only a singleton refuses another task holding its key. A non-singleton replaces that
            // task, and re-adding the same task succeeds.
            if (singleton && current != null && current !== task) {
                return false
            }
            tasks[task.taskKey] = task
            return true
        }
    }

    internal fun remove(task: ManagedTask) {
        synchronized(tasks) {
            // Identity check, so a task whose key was taken over does not remove the newer task.
            if (tasks[task.taskKey] === task) {
                tasks.remove(task.taskKey)
            }
        }
    }

    companion object {
        private val instance = TaskRegistry()

        @JvmStatic
        fun getInstance(): TaskRegistry = instance
    }
}
