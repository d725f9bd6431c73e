/*
 * Downloads one file from an FTP server into the local directory set by the download.path
 * property, using Apache commons-net. download first checks that the local directory exists. It
 * then splits the remote path into a folder and a file name, and calls connect, which opens a
 * session already moved into that folder. Next it lists the folder and copies the entry whose name
 * matches. connect hands back the client even when a step fails, so download's finally block logs
 * out and disconnects only if the client is still connected. The result is the absolute local
 * path, or null.
 */
package ru.gartabex.ep.web.service;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * Скачивание файла по FTP
 * локальная директория для загрузки считывается из properties
 * Используется библиотека Apache commons-net
 */
@Service
public class FtpFileDownloadService {
    /**
     * The value is joined to the file name by plain string concatenation, so it needs a trailing
     * separator: "/tmp/dl/" + "a.pdf" gives "/tmp/dl/a.pdf".
     */
    @Value( "${download.path}")
    private String directory;

    private static final Logger log = LoggerFactory.getLogger(FtpFileDownloadService.class);

    //коннект к серверу
    public FTPClient connect(String workDir , String login, String password, String host){
        FTPClient ftpClient = new FTPClient();
        // Every exception here is caught and logged, and the client is returned anyway, so callers
        // learn of a failed connection only through the client's own state.
        try {
            // подключение к серверу
            ftpClient.connect(host);
            int replyCode = ftpClient.getReplyCode();
            if (!FTPReply.isPositiveCompletion(replyCode)) {
                log.info("Operation failed with code: " + replyCode);
                ftpClient.disconnect();
            }

            boolean success = ftpClient.login(login,password);
            if (!success) {
                ftpClient.disconnect();
            }

            // установка типа передачи файлов
            ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
            // включение пассивного режима передачи данных
            ftpClient.enterLocalPassiveMode();

            // переход в рабочую директорию
            boolean changedRemoteDir = ftpClient.changeWorkingDirectory( workDir );
            // A failed directory change is only logged. The caller's later listing then runs in
            // whatever directory the server left current.
            if(!changedRemoteDir){
                log.info("Directory is not found");
            }

        } catch (Exception ex) {
            log.error(ex.getMessage());
        }
        return ftpClient;
    }

    /**
     * метод get файла
     * @param pathToFile - путь к файлу
     * @return - полный путь к скаченному файлу
     */
    public String download(String login, String password, String host, String pathToFile){
        if (!Files.exists(Paths.get(directory))) {
            log.info("Local directory does not exist: " + directory);
            return null;
        }

        // For "docs/reports/a.pdf" the name is "a.pdf" and the folder is "docs/reports". Without
        // any "/", lastIndexOf gives -1, so the name is the whole string and Math.max turns the
        // folder end into 0, giving "". A leading "/a.pdf" also gives "".
        String filename = pathToFile.substring(pathToFile.lastIndexOf("/") + 1);
        String pathToFileInServer = pathToFile.substring(0, Math.max(pathToFile.lastIndexOf("/"), 0));
        FTPClient ftpClient = connect(pathToFileInServer, login, password, host);
        String absolutePath = "";
        try {
            // Only exact name matches in the current directory count. If nothing matches,
            // absolutePath stays "" and the method returns null.
            FTPFile[] ftpFiles = ftpClient.listFiles();
            for (FTPFile file : ftpFiles) {
                if (file.getName().equals(filename)){
                    File fileObj = new File(directory + file.getName());
                    // A matching directory is only logged, and no local file is created for it.
                    if (file.isFile()){
                        absolutePath = fileObj.getAbsolutePath();
                        // The local file is created or truncated before the transfer starts.
                        // absolutePath is set first so that success can be detected by it staying
                        // non-empty.
                        try (OutputStream outputStream =
                                new BufferedOutputStream(new FileOutputStream(fileObj))) {
                            // сервер отказал или передача прервалась - файла нет
                            if (!ftpClient.retrieveFile(file.getName(), outputStream)) {
                                absolutePath = "";
                            }
                        }
                    } else {
                        log.info("The path passed is a folder: " + pathToFile);
                    }
                }
            }

        } catch (Exception e) {
            // Listing and transfer errors are rethrown as RuntimeException, unlike connect, which
            // only logs them. The finally block still runs first.
            throw new RuntimeException(e);
        } finally {
            try {
                if (ftpClient.isConnected()) {
                    ftpClient.logout();
                    ftpClient.disconnect();
                }
            } catch (IOException e) {
                log.error(e.getMessage());
            }
        }
        // An empty path marks "no file downloaded" and is turned into null for the caller.
        return absolutePath.isEmpty() ? null : absolutePath;
    }
}
