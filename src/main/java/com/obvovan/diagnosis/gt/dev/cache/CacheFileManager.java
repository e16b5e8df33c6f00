/*
 * Gathers the directories that sit exactly three levels below the folder named by
 * WebInterfaceFunction.ROOT_FOLDER_FILES and still contain at least one entry. getFilesRootList
 * lists that folder's children, then getFileFolder walks down with a depth counter and appends
 * each qualifying directory to the shared mCacheFile list as a CacheFile.
 */
package com.obvovan.diagnosis.gt.dev.cache;

import com.obvovan.diagnosis.gt.dev.util.WebInterfaceFunction;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CacheFileManager {
    /**
     * Replaced by a new list on every getFilesRootList call, so a list returned by an earlier call
     * keeps its old contents.
     */
    private List<CacheFile> mCacheFile = new ArrayList();
    /**
     * Depth given to each child of the root folder; with 3, an entry ROOT/a/b/c is recorded when c
     * lists at least one entry.
     */
    private static final int fileCount = 3;
    private static final String STR_HIDE = ".";
    private static final String STR_EMP = "";

    public static class CacheFile{
        /**
         * Stays 0 until setFileSize is called; nothing in this class sets it.
         */
        private long fileSize = 0;
        private String filePath = STR_EMP;
        private String parentName = STR_EMP;
        private String fileName = STR_EMP;
        private boolean flag = false;

        private CacheFile(String path, File parent, String name, boolean flag){
            filePath = path;
            // replaceFirst takes a regular expression and "." matches any character, so the first
            // character of the name is dropped, e.g. ".cache" becomes "cache".
            parentName = parent.getName().replaceFirst(STR_HIDE, STR_EMP);
            fileName = name.replaceFirst(STR_HIDE, STR_EMP);
            this.flag = flag;
        }

        public long getFileSize(){
            return fileSize;
        }

        public void setFileSize(long size){
            fileSize = size;
        }

        public String getFilePath(){
            return filePath;
        }

        public String getParentName(){
            return parentName;
        }

        public String getFileName(){
            return fileName;
        }

        public void setFlag(boolean flag){
            this.flag = flag;
        }

        public boolean isFlag(){
            return flag;
        }
    }

    public File[] getCacheFiles(){
        File[] files = null;
        // Null comes back when no root folder is configured, when it does not exist, or when
        // listFiles cannot list it.
        if(WebInterfaceFunction.ROOT_FOLDER_FILES == null){
            return files;
        }
        File root = new File(WebInterfaceFunction.ROOT_FOLDER_FILES);
        if(root.exists()){
            files = root.listFiles();
        }
        return files;
    }

    public List getFilesRootList(){
        mCacheFile = new ArrayList();
        File[] roots = getCacheFiles();
        if(roots != null){
            for(File root : roots) {
                getFileFolder(root, fileCount);
            }
            // The list may be empty when nothing qualifies; null is returned only when the root
            // folder could not be listed.
            return mCacheFile;
        }
        return null;
    }

    private void getFileFolder(File root, int count){
        File[] files = root.listFiles();
        // Plain files and empty directories give null or an empty array here and are skipped at
        // every depth.
        if(files != null && files.length > 0){
            // Trace from the root's child a with count 3: a's children b get 2, their children c
            // get 1, and a non-empty c is recorded with parent b and path ROOT/a/b/c.
            if(count > 1){
                for(File file : files){
                    getFileFolder(file, count - 1);
                }
            }else{
                CacheFile cacheFile = new CacheFile(root.getPath(), root.getParentFile(), root.getName(), false);
                mCacheFile.add(cacheFile);
            }
        }
    }
}
