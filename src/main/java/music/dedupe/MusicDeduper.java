/*
 * Finds music files whose content hashes match, reporting progress for each file and stopping
 * early when asked. The first file seen with a given hash is kept in a map. Each later file with
 * that hash is added to the result, and the first file is added once, just before the first such
 * match.
 */
package music.dedupe;

import com.prisario.music.entity.Music;
import com.lb.library.CancelChecker;
import com.lb.library.FileHashUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 音乐文件查重器。
 * 通过 {@link FileHashUtils#getFileHash(String)} 计算文件标识，
 * 标识相同的文件（包括最先出现的那一个）均判定为重复文件。
 */
public class MusicDeduper {

    /** 进度回调接口，通知当前正在处理的文件与总体进度 */
    public interface ProgressListener {
        /**
         * 当前正在处理第 current 个文件。
         *
         * @param music   当前正在处理的文件
         * @param current 当前文件的序号（从 0 开始）
         * @param total   待处理文件总数
         */
        void onProgress(Music music, int current, int total);
    }

    /**
     * 查找重复的音乐文件。
     * 对列表中每个文件计算标识，以标识为键存入 HashMap，
     * 若已存在相同标识的条目，则两者都标记为重复。
     *
     * @param musicList         待检查的音乐文件列表。
     * @param cancelChecker     取消检查器。
     * @param progressListener  进度回调。
     * @return                  重复的音乐文件列表。
     */
    public static List<Music> findDuplicates(List<Music> musicList, CancelChecker cancelChecker, ProgressListener progressListener) {
        List<Music> duplicates = new ArrayList<>();
        int total = musicList.size();
        if (total > 0) {
            int processedCount = 0;
            Map<String, Music> fileMap = new HashMap<>();
            for (Music music : musicList) {
                // Cancellation is checked before each file and returns the duplicates found so
                // far.
                if (cancelChecker.isCanceled()) {
                    return duplicates;
                }
                int currentIndex = processedCount++;
                // Progress is reported before hashing, with a zero-based index, so the third of
                // ten files reports 2 of 10.
                progressListener.onProgress(music, currentIndex, total);
                String fingerprintKey = FileHashUtils.getFileHash(music.getPath());
                // A file whose hash comes back null is skipped and never matches anything.
                if (fingerprintKey != null) {
                    Music existingMusic = fileMap.get(fingerprintKey);
                    if (existingMusic != null) {
                        // For example, A, B, C, D where A, C and D share a hash gives [A, C, D],
                        // with A added only once.
                        if (!duplicates.contains(existingMusic)) {
                            duplicates.add(existingMusic);
                        }
                        duplicates.add(music);
                    } else {
                        fileMap.put(fingerprintKey, music);
                    }
                }
            }
        }
        return duplicates;
    }
}
