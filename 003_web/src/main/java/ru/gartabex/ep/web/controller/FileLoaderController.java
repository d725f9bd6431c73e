/*
 * Sends a file from a configured directory as an attachment download. The directory comes from the
 * eyeprint.ps.converted.path parameter, read through ParamLoadSrv on each request, and the
 * requested name is appended to it directly. Names containing slashes are rejected first. The
 * content type is guessed from the file name.
 */
package ru.gartabex.ep.web.controller;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLConnection;

import lombok.extern.slf4j.Slf4j;

import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;

import ru.linologi.core.scp.srv.ParamLoadSrv;

/**
 * Выгрузка файлов с сервера через REST
 */
@Slf4j
@Controller
@RequestMapping("/api/v2/fileloader")
public class FileLoaderController {
    private final ParamLoadSrv paramLoadSrv;

    public FileLoaderController(ParamLoadSrv paramLoadSrv) {
        this.paramLoadSrv = paramLoadSrv;
    }

    //********************** Загрузка сохранненного задания ************************************
    @GetMapping("/{fileName}")
    public ResponseEntity<Resource> getSavedJobFile(@PathVariable String fileName) throws IOException {
        // имя файла не должно выводить за пределы каталога
        if (fileName.contains("/") || fileName.contains("\\") || "..".equals(fileName)) {
            // Names containing either kind of slash, or exactly "..", are answered the same way as
            // a missing file, with FileNotFoundException.
            log.error("Invalid file name!");
            throw new FileNotFoundException("File not found!");
        }
        // The parameter value is concatenated without a separator, so it must end with a path
        // separator for the name to land inside that directory.
        Resource file = new FileSystemResource(paramLoadSrv.getStringParam("eyeprint.ps.converted.path") + fileName);
        if (!file.exists()) {
            log.error("File not found!");
            throw new FileNotFoundException("File not found!");
        }
        String contentType = null;
        try {
            // guessContentTypeFromName looks only at the name's extension; an unknown extension
            // returns null, and a failure of getFile is logged and also leaves null, so both fall
            // back to application/octet-stream.
            contentType = URLConnection.guessContentTypeFromName(file.getFile().getName());
        } catch (Exception e) {
            log.error("Content type is not defined!");
        }
        if (contentType == null) {
            contentType = MediaType.APPLICATION_OCTET_STREAM_VALUE;
        }
        // Content-Disposition attachment asks the browser to download the file rather than display
        // it, offering the file's own name.
        return ResponseEntity.ok()
                .contentType(MediaType.parseMediaType(contentType))
                .header(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=\"" + file.getFilename() + "\"")
                .body(file);
    }
}
