/*
 * Downloads one file over SFTP with JSch into the download.path directory. It checks the local
 * directory, opens a password session with a 1000 ms timeout, opens an sftp channel and stats the
 * remote path. A regular file is then copied to the directory under the last segment of its path.
 * The result is that file's absolute path. It is null when the local directory is missing, the
 * remote path cannot be stat'ed, the remote path is a directory, or a JSch, SFTP or IO error
 * occurs.
 */
package ru.gartabex.ep.web.service;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpATTRS;
import com.jcraft.jsch.SftpException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Скачивание файла по SFTP
 * локальная директория для загрузки считывается из properties
 * Используется библиотека com.jcraft.jsch.JSch
 */
@Component
public class ScpFileDownloadService {
    @Value( "${download.path}")
    private String directory;
    private static final Logger log = LoggerFactory.getLogger(ScpFileDownloadService.class);

    public String download(String username, String password, String host, String remoteFilePath){

        if (!Files.exists(Paths.get(directory))) {
            log.info("Local directory does not exist: " + directory);
            return null;
        }

        File localFile = null;
        Session session = null;
        try {
            JSch jsch = new JSch();
            session = jsch.getSession(username, host);
            session.setPassword(password);
            session.setConfig("StrictHostKeyChecking", "no");
            // The timeout is 1000 ms, which bounds the socket wait during connect and later reads.
            session.setTimeout(1000);
            session.connect();

            ChannelSftp channelSftp = (ChannelSftp) session.openChannel("sftp");
            channelSftp.connect();
            SftpATTRS sftpATTRS;
            try {
                // Any stat failure, not only a missing file, is reported as "File not exist". The
                // early return still passes through the finally block, which disconnects the
                // session.
                sftpATTRS = channelSftp.stat(remoteFilePath);
            }
            catch (Exception exp){
                log.info("File not exist");
                return null;
            }

            if (!sftpATTRS.isDir()) {
                // The name is the part after the last "/", so "/home/u/r.txt" gives "r.txt". The
                // directory is concatenated directly, so it needs a trailing separator.
                localFile = new File(directory
                        + remoteFilePath.substring(remoteFilePath.lastIndexOf("/")+1)
                );
                // An existing local file with the same name is overwritten.
                try (FileOutputStream fileOutputStream = new FileOutputStream(localFile)) {
                    channelSftp.get(remoteFilePath, fileOutputStream);
                }
                log.info("File downloaded successfully!");
            } else {
                log.info("Remote file path is directory: " + remoteFilePath);
            }
            
            channelSftp.disconnect();
        } catch (JSchException | SftpException | IOException e) {
            // An error after the local file was opened still returns null here, even though
            // localFile is already set.
            e.printStackTrace();
            // файл не скачан (или скачан не полностью)
            return null;
        } finally {
            // закрывает и канал sftp
            if (session != null) {
                session.disconnect();
            }
        }
        // localFile stays null for a remote directory, so that case also yields null.
        return localFile != null ? localFile.getAbsolutePath() : null;
    }

}
