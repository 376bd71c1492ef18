/*
 * Creates a requested number of zero-filled objects of a fixed size in a vault, spread over a
 * fixed thread pool, and reports per-thread and total write speed. main validates options through
 * parseConfig, the constructor opens the vault and the pool, and execute splits the work into
 * ObjectsCreatorTask callables, runs them all with invokeAll and prints a summary. All tasks share
 * the vault, the Config and an atomic counter that numbers the file names. execute shuts down the
 * pool and disposes the vault whether or not it succeeds.
 */
package com.om.mxs.client.tools;

import com.om.mxs.client.japi.MxsObject;
import com.om.mxs.client.japi.MxsOutputStream;
import com.om.mxs.client.japi.ObjectTypedAttributeView;
import com.om.mxs.client.japi.Vault;
import com.om.mxs.client.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

public class ObjectCreator {

    /**
     * This counter is shared by every task thread. incrementAndGet hands out file-1, file-2 and so
     * on with no repeats within one run, in the order objects are started across threads.
     */
    private final AtomicInteger _fileCount = new AtomicInteger(0);
    private final Vault _vault;
    private final Config _cfg;
    private final ExecutorService _pool;

    /**
     * The vault is opened before the pool is created, so a failed connection leaves no threads
     * behind. threadNum has already been checked to be within 1..128.
     */
    private ObjectCreator(Config cfg) throws IOException {
        try {
            this._vault = ToolsUtils.createVault(cfg.vaultFile);
        } catch (IOException e) {
            throw new IOException("Failed to establish connection", e);
        }

        this._cfg = cfg;
        this._pool = Executors.newFixedThreadPool(cfg.threadNum);
    }

    public static void main(String[] args) {
        Config cfg = parseConfig(args);
        ObjectCreator creator = null;
        try {
            creator = new ObjectCreator(cfg);
            creator.execute();
        } catch (Exception e) {
            e.printStackTrace();
            // exit prints usage and ends with status 1. When execute was reached, its finally has
            // already disposed the vault, so null is passed.
            exit(null, 1);
        }
    }

    private static void usage() {
        ToolsUtils.out("This utility creates objects in a vault");
        ToolsUtils.out("It expects a vault file in a current directory or specified using --vaultfile option");
        ToolsUtils.out("Usage:");
        ToolsUtils.out("    --vaultfile=absolute_path_to_file --size=objectsize [--blocksize=64k] [--num-objects=1] [--threads=1] [--parent-oid=\"\"] [--print-oids=false]");
        ToolsUtils.out();
        ToolsUtils.out("--vaultfile     - absolute path to the vault file");
        ToolsUtils.out("--num-objects   - total number of objects to create. Creation work is spread among specified number of threads. Default: 1");
        ToolsUtils.out("--size          - size of the object to be created e.g. 23k, 10m, 5g");
        ToolsUtils.out("--blocksize     - size of a block of data send to the server during transmission e.g. 64k, 1m. Default 64k");
        ToolsUtils.out("--threads       - the number of worker threads used to spread operations between. Default: 1");
        ToolsUtils.out("--parent-oid    - OID of a parent which should be used when creating objects. Default empty (root directory)");
        ToolsUtils.out("--print-oids    - print OIDs of created objects. Default: false");
        ToolsUtils.out();
    }

    private void execute() throws Exception {
        try {
            List<ObjectsCreatorTask> tasks = setupTasks();

            double totalSpeed = 0;
            List<String> oids = new ArrayList<>();
            long start = System.currentTimeMillis();
            // invokeAll blocks until every task has finished and returns the futures in task
            // order, so the per-thread lines print in that order.
            List<Future<Result>> results = this._pool.invokeAll(tasks);
            for (Future<Result> future : results) {
                Result res = future.get();
                String speedOfThread = ToolsUtils.formatSpeed(res.speed);
                ToolsUtils.out("Thread created " + res.oids.size() + " objects. Failures: " + (res.failureCount) + ". Reported average speed [MB/s]: " + speedOfThread);

                // The total speed is the sum of each thread's own average over its own duration,
                // not total bytes over the wall time 'took'. For example, two threads at 50 MB/s
                // each report 100.
                totalSpeed += res.speed;
                if (_cfg.printOids) {
                    oids.addAll(res.oids);
                }
            }
            long took = System.currentTimeMillis() - start;
            // numObjects is widened to long before the multiplication, so 1000 objects of 5g do
            // not overflow int. The figure is requested count times size and does not subtract
            // failures.
            long totalSize = (_cfg.numObjects * _cfg.sizeBytes);
            String speed = ToolsUtils.formatSpeed(totalSpeed);
            ToolsUtils.out("Finished writing: Operation took " + StringUtils.formatMs(took) + ". Total data size " + StringUtils.formatBytes1024(totalSize) + " (" + totalSize + " bytes), average write speed " + speed + " [MB/s]");

            if (_cfg.printOids) {
                printObjectsCreated(oids);
            }
        } finally {
            // The fixed pool's threads are non-daemon, so the pool must be shut down for the JVM
            // to exit, including after an error. The vault is released on both paths too.
            this._pool.shutdownNow();
            this._vault.dispose();
        }
    }

    // Spreads objects over threads; the first 'mod' threads get one extra, the last task takes the rest
    private List<ObjectsCreatorTask> setupTasks() {
        int totalNumObjects = _cfg.numObjects;
        int numThreads = _cfg.threadNum;

        // For example, 10 objects on 4 threads gives avg 2 and mod 2, so the loop makes tasks of
        // 3, 3 and 2, and the last task takes the remaining 2. With 3 objects on 5 threads avg is
        // 0, the loop is skipped and a single task gets all 3, so fewer tasks than threads can
        // run.
        int avgNumObjects = totalNumObjects / numThreads;
        int mod = totalNumObjects % numThreads;
        List<ObjectsCreatorTask> tasks = new ArrayList<>();
        int added = 0;
        if (avgNumObjects > 0) {
            for (int i = 0; i < numThreads - 1; i++) {
                int forThread = (mod > 0 && i < mod) ? avgNumObjects + 1 : avgNumObjects;
                tasks.add(new ObjectsCreatorTask(forThread));

                added += forThread;
            }
        }
        int lastBatchObjects = totalNumObjects - added;
        // numObjects is validated to be positive, so this remainder is at least avg, or the whole
        // total when avg is 0.
        if (lastBatchObjects > 0) {
            tasks.add(new ObjectsCreatorTask(lastBatchObjects));
        }
        return tasks;
    }

    /**
     * Joins the IDs by string concatenation, for example [a,b,c]. An empty list prints "[]".
     */
    private static void printObjectsCreated(List<String> oids) {
        String msg = "[";
        for (int i = 0; i < oids.size(); i++) {
            msg += oids.get(i);

            if (i < oids.size() - 1) {
                msg += ",";
            }
        }
        msg += "]";

        ToolsUtils.out("Created objects: " + msg);
    }

    /**
     * Validation runs after all options are parsed. Long.MIN_VALUE still present means --size was
     * never given. A size of 0 is accepted. Threads must be 1..128. Parse exceptions from
     * parseArgs land in the same catch.
     */
    private static Config parseConfig(String[] args) {
        Config cfg = new Config();

        try {
            parseArgs(args, cfg);
            if (cfg.vaultFile == null) {
                throw new IOException("Missing argument --vaultfile");
            }
            if (cfg.sizeBytes == Long.MIN_VALUE) {
                throw new IOException("Missing argument --size");
            }
            if (cfg.sizeBytes < 0) {
                throw new IOException("Negative size in bytes. Check --size argument");
            }
            if (cfg.numObjects <= 0) {
                throw new IOException("Negative or zero number of objects to create. Check --num-objects argument");
            }
            if (cfg.threadNum < 1) {
                throw new IOException("Negative or zero number of threads. Check --threads argument");
            }
            if (cfg.threadNum > 128) {
                throw new IOException("Number of threads higher than maximum 128 (given " + cfg.threadNum + "). Check --threads argument");
            }
        } catch (Exception e) {
            ToolsUtils.out("Error: " + e.getMessage());
            // exit never returns, so the return below only hands back a configuration that passed
            // every check.
            exit(null, 1);
        }
        return cfg;
    }

    /**
     * --blocksize, --threads and --num-objects match by prefix even without '='. In that case
     * ToolsUtils.getValue returns the whole argument, so "--threads" alone fails in parseInt. The
     * resulting NumberFormatException and the IllegalArgumentExceptions here are all caught in
     * parseConfig. -h and --help print usage and exit with status 1.
     */
    private static void parseArgs(String args[], Config cfg) {
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            if (arg.startsWith("--vaultfile=")) {
                String val = arg.substring(12);

                File f = new File(val);

                if (!f.exists()) {
                    throw new IllegalArgumentException("Vault file does not exist: " + f);
                }
                if (!f.isFile()) {
                    throw new IllegalArgumentException("Vault file path does not point to a file: " + f);
                }

                cfg.vaultFile = f;
            } else if (arg.startsWith("--size=")) {
                cfg.sizeBytes = ArgumentParser.parseNumberOfBytes(arg);
            } else if (arg.startsWith("--blocksize")) {
                long size = ArgumentParser.parseNumberOfBytes(arg);
                if (size <= 0) {
                    throw new IllegalArgumentException("Block size has to be > 0");
                }
                // 100 * 1024 * 1024 is 104,857,600 and fits in an int. Together with the > 0
                // check, it keeps the cast on the assignment below from losing any value.
                if (size > 100 * 1024 * 1024) {
                    throw new IllegalArgumentException("Block size cannot be greater than 100MB");
                }
                cfg.sizeBlockBytes = (int) size;
            } else if (arg.startsWith("--threads")) {
                String val = ToolsUtils.getValue(arg);
                cfg.threadNum = Integer.parseInt(val);
            } else if (arg.startsWith("--num-objects")) {
                String val = ToolsUtils.getValue(arg);
                cfg.numObjects = Integer.parseInt(val);
            } else if (arg.startsWith("--parent-oid=")) {
                cfg.parentOid = arg.substring(13);
            } else if (arg.equals("--print-oids")) {
                cfg.printOids = true;
            } else if (arg.equals("-h") || arg.equals("--help")) {
                exit(null, 1);
            } else {
                throw new IllegalArgumentException("Invalid option " + arg);
            }
        }
    }

    /**
     * Disposes the given vault when one is passed, then always prints usage and terminates the JVM
     * with the given status.
     */
    private static void exit(Vault v, int error) {
        if (v != null) {
            v.dispose();
        }
        usage();
        System.exit(error);
    }

    private static class Config {

        File vaultFile;
        /**
         * Long.MIN_VALUE marks that --size was never given. parseConfig tells it apart from a
         * legitimately negative size.
         */
        long sizeBytes = Long.MIN_VALUE;
        int sizeBlockBytes = 64 * 1024;
        int numObjects = 1;
        int threadNum = 1;
        String parentOid = "";
        boolean printOids;
    }

    /**
     * call() creates a new Result on each run, so each one is filled by a single thread and only
     * read by execute after future.get, with no locking.
     */
    private class Result {

        private final List<String> oids = new LinkedList<>();
        private double speed;
        private int failureCount;

        void failed() {
            failureCount++;
        }

        void addOid(String oid) {
            this.oids.add(oid);
        }

        /**
         * For example, 50,000,000 bytes in 2000 ms gives 25 MB/s, where MB means 10^6 bytes.
         */
        void done(long bytes, long tookMs) {
            this.speed = ToolsUtils.calculateSpeedMBPerSec(bytes, tookMs);
        }
    }

    private class ObjectsCreatorTask implements Callable<Result> {

        private int objectsToCreate;

        public ObjectsCreatorTask(int objectsToCreate) {
            this.objectsToCreate = objectsToCreate;
        }

        @Override
        public Result call() throws Exception {
            Result result = new Result();
            long start = System.currentTimeMillis();
            long bytesTotal = 0;
            // A failed object is counted, its stack trace printed and the loop goes on. bytesTotal
            // only grows for successes, but the elapsed time includes the failed attempts.
            for (int i = 0; i < objectsToCreate; i++) {
                try {
                    String oid = createObject();
                    result.addOid(oid);
                    bytesTotal += _cfg.sizeBytes;
                } catch (Exception e) {
                    result.failed();
                    e.printStackTrace();
                }
            }
            long tookMs = System.currentTimeMillis() - start;

            result.done(bytesTotal, tookMs);
            return result;
        }

        private String createObject() throws IOException {
            MxsObject o = _vault.getObject(null);

            ObjectTypedAttributeView view = o.getAttributeView();
            view.writeString("creator", "objectcreator");
            view.writeString("MXFS_PARENTOID", _cfg.parentOid);
            view.writeBoolean("MXFS_INTRASH", false);
            // The counter is incremented before any data is written, so an object that later fails
            // still uses up its number.
            view.writeString("MXFS_FILENAME", "file-" + _fileCount.incrementAndGet());
            view.writeInt("MXFS_CATEGORY", 0);

            // try-with-resources closes the stream even when a write throws. The exception then
            // reaches the catch in call().
            try (MxsOutputStream stream = o.newOutputStream()) {
                long size = _cfg.sizeBytes;
                int blockSizeBytes = _cfg.sizeBlockBytes;
                // For example, 150k (153,600 bytes) in 64k blocks gives 2 full writes of 65,536
                // bytes and a remainder write of 22,528. A size of 0 writes nothing. The one
                // buffer is reused and stays all zero bytes.
                int blocks = (int) (size / blockSizeBytes);
                byte[] b = new byte[blockSizeBytes];
                for (int i = 0; i < blocks; i++) {
                    stream.write(b);
                }
                int remainder = (int) (size % blockSizeBytes);
                if (remainder > 0) {
                    stream.write(new byte[remainder]);
                }
            }

            // The ID is read only after the try block has closed the stream.
            return o.getId();
        }
    }
}
