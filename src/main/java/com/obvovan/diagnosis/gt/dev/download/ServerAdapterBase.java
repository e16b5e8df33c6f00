package com.obvovan.diagnosis.gt.dev.download;

import android.util.Log;

import com.obvovan.diagnosis.gt.dev.util.FileUtil;
import com.support.brother.remoteui.dev.result.ServerCodeEnum;
import com.support.brother.server.converter.util.download.DownloadKey;
import com.support.brother.sqlite.analysis.infomation.DeviceInfo;
import com.support.brother.sqlite.analysis.infomation.UserInfo;

import java.io.File;
import java.util.List;

public class ServerAdapterBase {
    private static final String TAG = "Tag." + ServerAdapterBase.class.getSimpleName();
    protected OnDownloadResultListener resultListener;
    private static final String STR_EMPTY="";
    private static final String DOT=".";
    private static final String TMP_END=".tmp";
    /**
     * set the download result listener
     * @param listener
     */
    public void setResultListener(OnDownloadResultListener listener){
        this.resultListener=listener;
    }
  /*----------------------Result listener--------------------------*/
    public static interface OnDownloadResultListener {
        /**
         * after downloading
         * @param downloadKey
         */
        void onDownloadCompleted(DownloadKey downloadKey);

        /**
         * Download not successful
         * @param errorCode
         */
        void onDownloadFailed(ServerCodeEnum errorCode);
        void onAllDownloadFinish(List<DownloadKey> downloadKeyList);
    }
    /**
     * check the file is exist or not by name assigned</br>
     * @param fileUrl file name to check
     * @param deviceInfo the device information
     * @param userInfo the user information
     * @return the result of check</br>
     *          true if file is exist,</br>
     *          false if file is not exist.</br>
     */
    public static boolean fileIsExistForName(String fileUrl, DeviceInfo deviceInfo, UserInfo userInfo){
        if(fileUrl==null){
            return false;
        }
        // Keeps only the text after the last "/"; a URL ending in "/" gives an empty name and
        // returns false.
        String fileName=fileUrl.substring(fileUrl.lastIndexOf("/")+1);
        if(fileName.equals(STR_EMPTY)){
            return false;
        }else{
            String localFolder=FileUtil.getLocalSaveFolder(deviceInfo,userInfo);
            if(localFolder==null){
                return false;
            }
            // The folder and name are joined directly, so the folder must end with a separator.
            return new File(localFolder+fileName).exists();
        }
    }
    /**
     * delete the file if failed download</br>
     * @param filePath path of the file to delete
     * */
    protected void deletedDownloadFailedFile(String filePath){
        File file=new File(filePath);
        if(file.exists()){
            if(!file.delete()){
                Log.e(TAG,file.getAbsolutePath()+" is not deleted!");
            }
        }
    }

    /**
     * Builds the path of the temporary download file: the extension is replaced by ".tmp", e.g.
     * "dir/report.pdf" becomes localPath + "report.tmp".
     */
    protected File getFileFromFileKey(String key,String localPath){
        File file;
        String localFileName= FileUtil.getFileName(key);
        int dotIndex=localFileName.lastIndexOf(DOT);
        try{
            // With no "." in the name, lastIndexOf gives -1 and substring throws, so the whole
            // name is kept and ".tmp" is added.
            localFileName=localFileName.substring(0,dotIndex);
        }catch (StringIndexOutOfBoundsException ex){
            // no extension, keep the whole name
        }
        localFileName+=TMP_END;
        String path=localPath+localFileName;
        file=new File(path);
        return file;
    }

    /**
     * The final file path: localPath plus the key's file name, with its extension kept.
     */
    protected File getCheckFileFromFileKey(String key,String localPath){
        File file;
        String localFileName= FileUtil.getFileName(key);
        String path=localPath+localFileName;
        file=new File(path);
        return file;
    }
}
