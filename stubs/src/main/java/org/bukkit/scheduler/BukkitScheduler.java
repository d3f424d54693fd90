// Part of the stand-in for the Bukkit game server and its API (stubs/): not the real one.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import org.bukkit.plugin.java.JavaPlugin;

/** Sync tasks run on the tick their delay reaches; async tasks run on a thread of their own. */
public class BukkitScheduler {
    private final List<Object[]> tasks = new ArrayList<>();
    private final List<Future<?>> asyncTasks = new ArrayList<>();
    private final ExecutorService async = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "async-tasks");
        t.setDaemon(true);
        return t;
    });
    private long currentTick;
    private int nextId;

    public int scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task, long delay) {
        tasks.add(new Object[] {currentTick + Math.max(1, delay), task});
        return ++nextId;
    }

    public synchronized void runTaskAsynchronously(JavaPlugin plugin, Runnable task) { asyncTasks.add(async.submit(task)); }

    /** Stand-in: waits until every async task given so far has run; a task's failure is thrown here. */
    public void awaitAsyncTasks() throws InterruptedException, ExecutionException {
        List<Future<?>> pending;
        synchronized (this) { pending = new ArrayList<>(asyncTasks); }
        for (Future<?> f : pending) f.get();
    }

    /** Stand-in: one tick passes; the tasks due run in the order they were scheduled. */
    public void tick() {
        currentTick++;
        List<Object[]> due = new ArrayList<>();
        tasks.removeIf(t -> (long) t[0] <= currentTick && due.add(t));
        for (Object[] t : due) ((Runnable) t[1]).run();
    }
}
