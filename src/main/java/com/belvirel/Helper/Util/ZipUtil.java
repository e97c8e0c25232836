/*
 * Packs the direct children of a directory into a zip archive stored without compression. It also
 * unpacks a password-protected archive into a destination path. Both static methods go through
 * zip4j's ZipFile and share no state.
 */
package com.belvirel.Helper.Util;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

public class ZipUtil {

    public static File compress(File rawFile, File zipFile, final String password) throws IOException, ZipException {

        // 이미 zip 파일이 존재한다면 덮어쓰지 못하므로 정리 해줌
        if( zipFile.exists() ) {
            zipFile.delete();
        }

        ZipFile zipFolder = new ZipFile(zipFile);

        ArrayList<File> addFile = new ArrayList<File>();
        // rawFile must be a directory; only its direct entries are gathered, and they are added
        // together in one addFiles call.
        for(File f : rawFile.listFiles()){
            Log.d("COMP INPUT File", f.getPath());
            addFile.add(f);
        }

        //파라미터 설정
        ZipParameters zipParameters = new ZipParameters();
        //Deflate(압축), Store(압축 안함) 중에 선택할 수 있습니다.
        zipParameters.setCompressionMethod(Zip4jConstants.COMP_STORE);
        //파일을 추가합니다.
        zipFolder.addFiles(addFile, zipParameters);


        // The File returned is the same object that was passed in, checked after zip4j has written
        // it.
        if( !zipFile.exists() ) {
            throw new IOException("NO FILE!");
        } else {
            return zipFile;
        }


    }

    public static File decompress(String zipFile, String dstFile, String password) throws IOException, ZipException {

        File file = new File(zipFile);
        if( !file.exists() ) {
            throw new IOException("NO FILE!");
        }

        ZipFile zipFolder = new ZipFile(file);
        // The password is set before extractAll so that encrypted entries can be read during
        // extraction.
        zipFolder.setPassword(password);
        zipFolder.extractAll(dstFile);
        return new File(dstFile);
    }
}
