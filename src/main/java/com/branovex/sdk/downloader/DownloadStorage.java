/*
 * Keeps download records on disk as protobuf nano messages, one "<id>.dat" file per download in
 * the given directory, plus a "storage.dat" index message that lists the known ids. Download
 * objects that are loaded or saved stay in an in-memory map, so later reads and updates work on
 * the same objects. Those objects reach disk only when save, persist, a chunk update or a state
 * update writes them. A fair read-write lock guards file access and the index, while cache hits
 * are served without locking. The index is loaded lazily on first use and rewritten whole after
 * each persisted change.
 */
package com.branovex.sdk.downloader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.utils.IOUtils;
import com.branovex.utils.Log;
import com.google.protobuf.nano.MessageNano;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

class DownloadStorage {

    /**
     * Fair mode hands the lock to waiting threads roughly in arrival order, so a steady stream of
     * readers cannot starve a writer.
     */
    private final ReadWriteLock readWriteLock = new ReentrantReadWriteLock(true);
    private final Lock readLock = readWriteLock.readLock();
    private final Lock writeLock = readWriteLock.writeLock();

    private static final String STORAGE_FILE = "storage.dat";
    /**
     * A concurrent map is what lets getDownload check it without taking the lock.
     */
    private final Map<String, Download> cache;
    @NonNull
    private final File storage;
    /**
     * Lazily loaded index of download ids; it stays null until getStorageDTO first runs, and after
     * that every method reads and replaces its ids array.
     */
    private DownloadsProtocol.StorageDTO storageDTO;

    DownloadStorage(@NonNull File storage) {
        this.storage = storage;
        cache = new ConcurrentHashMap<>();
    }

    /**
     * Writes through: the download's own file and the index are both written under the write lock
     * before this returns.
     */
    void save(@NonNull Download download) throws IOException {
        if (download == null) {
            throw new NullPointerException("NULL download can not be persisted");
        }
        cache.put(download.getId(), download);
        saveInternal(download, true, true);
    }

    @Nullable
    Download getDownload(@NonNull String id) throws IOException {
        boolean readLocked = false;
        try {
            Download download = cache.get(id);
            if (download != null) {
                return download;
            }

            // Only a cache miss takes the read lock, and this flag tells the finally block to
            // release it.
            readLocked = true;
            readLock.lock();

            download = Models.fromDto(getDownloadDto(id));
            if (download != null) {
                // Only a non-null result is cached, so a missing file leaves no cache entry
                // behind.
                cache.put(id, download);
            }
            return download;
        } finally {
            if (readLocked) {
                readLock.unlock();
            }
        }
    }

    /**
     * Returns true only if the download's file existed and was removed; otherwise the index is
     * left unchanged, even though the cached object is dropped either way.
     */
    boolean delete(@NonNull String id) throws IOException {
        writeLock.lock();
        try {
            cache.remove(id);

            boolean deleted = false;
            File file = getStorageFile(id);
            if (file.exists() && file.delete()) {
                deleted = true;
            }

            if (deleted) {
                String[] ids = getStorageDTO().ids;
                ids = findAndRemove(ids, id);
                getStorageDTO().ids = ids;
                saveStorage();
            }
            return deleted;
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Counts ids in the index, not entries in the cache, and takes no lock.
     */
    int size() {
        return getStorageDTO().ids.length;
    }

    String[] getDownloadIds() {
        // Returns a copy so callers cannot alter the index array.
        return Arrays.copyOf(getStorageDTO().ids, getStorageDTO().ids.length);
    }

    /**
     * Returns the first download in index order whose state matches, or null; cached objects are
     * checked in memory, and only ids without a cache entry are read and parsed from their files.
     */
    @Nullable
    Download getDownloadByState(int state) throws IOException {
        readLock.lock();
        try {
            for (String id : getStorageDTO().ids) {
                //optimization; get download from cache, we don't have to deserialize it
                //from proto.
                Download download = cache.get(id);
                if (download != null) {
                    if (download.getState() == state) {
                        return download;
                    }
                } else {
                    DownloadsProtocol.DownloadDTO downloadDto = getDownloadDto(id);
                    if (downloadDto != null && downloadDto.state == state) {
                        download = Models.fromDto(downloadDto);
                        if (download != null) {
                            cache.put(id, download);
                        }
                        return download;
                    }
                }
            }
            return null;
        } finally {
            readLock.unlock();
        }
    }

    /**
     * The lock flag does double duty: when true, the write lock is taken and the new count is
     * written to disk; when false, nothing is locked and only the in-memory object changes until a
     * later persist(). For example, 1000 bytes already downloaded plus bytes=500 gives 1500.
     */
    void incrementDownloadedBytes(String id, boolean lock, int bytes) throws IOException {
        boolean writeLocked = false;
        try {
            // This runs before the write lock is taken because getDownload may take the read lock,
            // and a thread holding a read lock cannot acquire the write lock.
            Download download = getDownload(id);
            if (download != null) {

                if (lock) {
                    writeLock.lock();
                    writeLocked = true;
                }
                download.setBytesDownloaded(download.getBytesDownloaded() + bytes);

                saveInternal(download, false, lock);
            }
        } finally {
            if (writeLocked) {
                writeLock.unlock();
            }
        }
    }

    /**
     * Loads every indexed download from cache or disk, skipping ids whose file is missing or
     * empty; the index itself is read without the lock.
     */
    List<Download> getDownloads() throws IOException {
        List<Download> downloads = new ArrayList<>();
        for (String downloadId : getStorageDTO().ids) {
            Download download = getDownload(downloadId);
            if (download != null) {
                downloads.add(download);
            }
        }
        return downloads;
    }

    /**
     * Marks one chunk finished and writes the record. A cached Download also gets the flag on its
     * own chunk, so memory and disk agree, while an uncached one is read from its file and updated
     * there without being cached.
     */
    void finishedChunkDownload(String downloadId, int trackIndex) throws IOException {
        writeLock.lock();
        try {
            Download download = cache.get(downloadId);
            DownloadsProtocol.DownloadDTO downloadDTO;
            if (download != null) {
                if (trackIndex >= 0 && download.getChunks() != null && trackIndex < download.getChunks().length) {
                    download.getChunks()[trackIndex].finished = true;
                }
                downloadDTO = Models.toDto(download);
            } else {
                downloadDTO = getDownloadDto(downloadId);
            }

            if (downloadDTO != null) {
                // An out-of-range index marks nothing, but the record is still rewritten; for
                // example, trackIndex 3 with chunks 0..2 skips the mark.
                if (trackIndex >= 0 && trackIndex < downloadDTO.chunks.length) {
                    downloadDTO.chunks[trackIndex].finished = true;
                }
                saveInternal(downloadDTO, false, true);
            }
        } finally {
            writeLock.unlock();
        }
    }

    void setDownloadState(String downloadId, int state) throws IOException {
        writeLock.lock();
        try {
            Download download = cache.get(downloadId);
            DownloadsProtocol.DownloadDTO downloadDTO;

            if (download != null) {
                download.setState(state);
                downloadDTO = Models.toDto(download);
            } else {
                downloadDTO = getDownloadDto(downloadId);
                // Skips the write for an uncached download already in the requested state; a
                // cached one is always rewritten.
                if (downloadDTO != null && downloadDTO.state == state) {
                    return;
                }
            }
            if (downloadDTO != null) {
                downloadDTO.state = state;
                saveInternal(downloadDTO, false, true);
            }
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Stores all downloads and metadata information to the disk. For ongoing downloads, this
     * will store the intermediate progress
     */
    void persist() throws IOException {
        // The index is written first, and each download's save writes it again, so with N cached
        // downloads it is stored N+1 times.
        saveStorage();
        for (Download download : cache.values()) {
            saveInternal(download, true, true);
        }
    }

    File getStorageFile(Download download) {
        return getStorageFile(download.getId());
    }

    File getStorageFile(String downloadId) {
        return new File(storage, downloadId + ".dat");
    }

    /**
     * With persist, the DTO overload writes the file and index under its own lock acquisition;
     * afterwards, under the lock if requested, the object is cached and its id added to the
     * in-memory index, so the disk write and the cache update happen in separate lock sections.
     */
    private void saveInternal(Download download, boolean lock, boolean persist) throws IOException {
        if (persist) {
            saveInternal(Models.toDto(download), lock, true);
        }

        if (lock) {
            writeLock.lock();
        }
        cache.put(download.getId(), download);
        try {
            String[] ids = getStorageDTO().ids;
            ids = addElement(ids, download.getId());
            getStorageDTO().ids = ids;
        } finally {
            if (lock) {
                writeLock.unlock();
            }
        }
    }

    /**
     * Adds the id to the index in memory; only with persist are the record file and then the index
     * written to disk.
     */
    private void saveInternal(DownloadsProtocol.DownloadDTO downloadDto, boolean lock, boolean persist) throws IOException {
        if (lock) {
            writeLock.lock();
        }
        try {
            String[] ids = getStorageDTO().ids;
            ids = addElement(ids, downloadDto.id);
            getStorageDTO().ids = ids;

            if (persist) {
                store(downloadDto, getStorageFile(downloadDto.id));
                saveStorage();
            }
        } finally {
            if (lock) {
                writeLock.unlock();
            }
        }
    }

    private DownloadsProtocol.StorageDTO getStorageDTO() {
        if (storageDTO == null) {
            readLock.lock();
            try {
                storageDTO = new DownloadsProtocol.StorageDTO();
                File storageFile = new File(storage, STORAGE_FILE);
                if (storageFile.exists()) {
                    // If reading or parsing fails, the index is rebuilt from the per-download
                    // files in the directory, with storage.dat itself excluded.
                    try {
                        byte[] data = read(storageFile);
                        MessageNano.mergeFrom(storageDTO, data);
                    } catch (IOException e) {
                        Log.e("ContentValues", "Error while loading storage meta-data: " + e.getMessage(), e);
                        // Each download keeps its own file, so the index is rebuilt from those
                        // and the next save does not drop them.
                        storageDTO = new DownloadsProtocol.StorageDTO();
                        for (File file : storage.listFiles()) {
                            String name = file.getName();
                            if (name.endsWith(".dat") && !name.equals(STORAGE_FILE)) {
                                // Strips the four-character ".dat" suffix, so "abc.dat" gives the
                                // id "abc".
                                storageDTO.ids = addElement(storageDTO.ids, name.substring(0, name.length() - 4));
                            }
                        }
                    }
                }
            } finally {
                readLock.unlock();
            }
        }
        return storageDTO;
    }

    private void saveStorage() throws IOException {
        // Overwrites storage.dat with the whole current index.
        store(getStorageDTO(), new File(storage, STORAGE_FILE));
    }

    private byte[] read(File file) throws IOException {
        return IOUtils.toByteArray(new BufferedInputStream(new FileInputStream(file)));
    }

    /**
     * Replaces the file's content with the message bytes, and the stream is closed in the finally
     * block whether or not the write throws.
     */
    private void store(MessageNano obj, File outputFile) throws IOException {
        final byte[] data = MessageNano.toByteArray(obj);
        final OutputStream output = new BufferedOutputStream(new FileOutputStream(outputFile));
        try {
            output.write(data);
        } finally {
            IOUtils.closeQuietly(output);
        }
    }

    /**
     * Returns null when the file is missing or empty, so callers treat both cases as no such
     * download.
     */
    private DownloadsProtocol.DownloadDTO getDownloadDto(String id) throws IOException {
        File file = getStorageFile(id);
        if (!file.exists()) {
            return null;
        }

        byte[] data = read(file);
        if (data != null && data.length != 0) {
            return DownloadsProtocol.DownloadDTO.parseFrom(data);
        }
        return null;
    }

    /**
     * Removes the first match and returns a new, shorter array, or the same array if the element
     * is absent. For ["a","b","c"] minus "b": idx is 1, the first copy takes "a", and the second
     * moves one element from index 2 to index 1, giving ["a","c"].
     */
    private static String[] findAndRemove(String[] array, @NonNull String element) {
        int idx = -1;
        for (int i = 0; i < array.length; i++) {
            if (array[i].equals(element)) {
                idx = i;
                break;
            }
        }
        if (idx < 0) {
            //element not found in array
            return array;
        }

        String[] ret = new String[array.length - 1];
        System.arraycopy(array, 0, ret, 0, idx);
        System.arraycopy(array, idx + 1, ret, idx, array.length - idx - 1);
        return ret;
    }

    /**
     * Appends only if the element is absent and otherwise returns the same array, so index ids
     * stay unique when they start unique; ["a"] plus "b" gives ["a","b"], while plus "a" returns
     * ["a"] unchanged.
     */
    private static String[] addElement(String[] array, @NonNull String element) {
        int idx = -1;
        for (int i = 0; i < array.length; i++) {
            if (array[i].equals(element)) {
                idx = i;
                break;
            }
        }

        if (idx >= 0) {
            return array;
        }

        String[] ret = new String[array.length + 1];
        System.arraycopy(array, 0, ret, 0, array.length);
        ret[ret.length - 1] = element;
        return ret;
    }


}
