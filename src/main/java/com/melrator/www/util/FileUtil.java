/*
 * Recursively copies the contents of one directory into another. The target path is created first,
 * and regular files are copied in 5 KB chunks. For each subdirectory, copyFolder calls itself with
 * both paths extended by the entry name. Exceptions are printed rather than rethrown, and each one
 * ends only the directory level in which it occurred.
 */
package com.melrator.www.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FileUtil {

    public static void copyFolder(String oldPath, String newPath) {
        try {
            // mkdirs also creates missing parent folders; its false result for an existing
            // directory is ignored.
            new File(newPath).mkdirs(); // 如果文件夹不存在 则建立新文件夹
            File oldDir = new File(oldPath);
            // list() returns null when oldPath is not a readable directory. The loop then throws
            // NullPointerException, which the catch below prints.
            String[] file = oldDir.list();
            File temp = null;
            for (int i = 0; i < file.length; i++) {
                // Adds a separator only when oldPath lacks a trailing one, e.g. "/a" + "x" and
                // "/a/" + "x" both give "/a/x".
                if (oldPath.endsWith(File.separator)) {
                    temp = new File(oldPath + file[i]);
                } else {
                    temp = new File(oldPath + File.separator + file[i]);
                }

                // FileOutputStream truncates an existing target file of the same name, so it is
                // overwritten.
                if (temp.isFile()) {
                    // Both streams are closed when the copy fails too.
                    try (FileInputStream input = new FileInputStream(temp);
                         FileOutputStream output = new FileOutputStream(newPath + "/" + temp.getName())) {
                        // A 5120-byte buffer. Only the len bytes returned by each read are
                        // written, so the last partial chunk is not padded.
                        byte[] b = new byte[1024 * 5];
                        int len;
                        while ((len = input.read(b)) != -1) {
                            output.write(b, 0, len);
                        }
                        output.flush();
                    }
                }
                if (temp.isDirectory()) {// 如果是子文件夹
                    // Each recursive call has its own catch, so a failure inside a subfolder stops
                    // only that subfolder, and this loop carries on with the remaining entries.
                    copyFolder(oldPath + "/" + file[i], newPath + "/" + file[i]);
                }
            }
        } catch (Exception e) {
            System.out.println("复制整个文件夹内容操作出错");
            e.printStackTrace();
        }
    }
}
