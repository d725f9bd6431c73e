/*
 * Keeps a registry that maps device names to job-loader classes. At bean start-up it scans the
 * configured Java package for classes annotated with LoaderImplementation. It then asks
 * GroovyExecutor for loaders under the Groovy path and merges both results into one concurrent
 * map. updateClazzList can run again later to add newly found loaders, and getClazzList hands out
 * the live map.
 */
package ru.gartabex.ep.job.collector.service;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.reflections.Reflections;
import org.reflections.scanners.SubTypesScanner;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

import ru.gartabex.ep.dto.JobLoader;
import ru.gartabex.ep.job.collector.executor.GroovyExecutor;
import ru.gartabex.ep.job.collector.executor.LoaderImplementation;

@Service
public class JobLoaderImplFindSrv {
	/**
	 * Registry shared with callers; the code here only adds entries and never replaces or removes
	 * them.
	 */
	private ConcurrentHashMap<String, Class<JobLoader>> clazzList = new ConcurrentHashMap<String, Class<JobLoader>>();
    private static final Logger log = LoggerFactory.getLogger(JobLoaderImplFindSrv.class);

    @Value("${path.default}")
    private String defaultPackage;

    @Value("${path.groovy}")
    private String groovyResourcesPath;

    @PostConstruct
    public void clazzListInit() {
        try {
            updateClazzList();
        } catch (Exception ex) {
            log.error("Package scan error!!!", ex);
        }
    }

    /**
     * Takes effect on the next updateClazzList call; entries already registered stay.
     */
    public void setDefaultPackage(String defaultPackage) {
        this.defaultPackage = defaultPackage;
    }

    public void updateClazzList() {
    	for (Map.Entry<String, Class<JobLoader>> entry : loadAvailableLoaders(defaultPackage).entrySet()) {
    			// putIfAbsent keeps the first class registered for a name, so a Java loader wins
    			// over a Groovy loader for the same device, and a rescan never replaces an
    			// existing entry.
    			clazzList.putIfAbsent(entry.getKey(), entry.getValue());
    	}
    	Map<String, Class<JobLoader>> map = new GroovyExecutor().loadAvailableLoaders(new String[] {groovyResourcesPath});
    	for (Map.Entry<String, Class<JobLoader>> entry : map.entrySet()) {
    			clazzList.putIfAbsent(entry.getKey(), entry.getValue());
    	}

    }

    public Map<String, Class<JobLoader>> getClazzList() {
        // Returns the field itself, not a copy, so callers see entries added by later rescans.
        return clazzList;
    }

    public Class<JobLoader> getPrinterLoaderClazz(String devModel) {
        // Returns null when no loader is registered for the model name.
        return clazzList.get(devModel);
    }

    public Map<String, Class<JobLoader>> loadAvailableLoaders(final String packageName) {

        log.info("Scanning package {}", packageName);

        Map<String, Class<JobLoader>> classes = new HashMap<String, Class<JobLoader>>();

        //Filter out only classes which we are interested in
        Set<Class> findClasses = findAllClassesUsingReflectionsLibrary(packageName);
        // Keeps only the classes that carry the LoaderImplementation annotation.
        Set<Class> loaderClasses = findClasses.stream()
                .filter(clazz -> clazz.getAnnotation(LoaderImplementation.class) != null)
                .collect(Collectors.toSet());

        //Map each device name from the annotation to its loader class
        for (Class clazz : loaderClasses) {
        	 try {
                  // The class is resolved again by name to read its devices list; if that fails,
                  // the class is logged and skipped.
                  String[] devices = Class.forName(clazz.getName()).getAnnotation(LoaderImplementation.class).devices();
                  for (String dev : devices) {
                      // One class may serve several devices. If two classes list the same device,
                      // the one iterated later overwrites it, and the set gives no fixed order.
                      classes.put(dev, (Class<JobLoader>) clazz);
                      log.info("Get class with name " + clazz.getName());
                  }
              } catch (ClassNotFoundException e) {
                  log.error("Error get annotation param from: " + clazz);
              }
        }

        return classes;
    }
    
  //Выведем все классы
    private static Set<Class> findAllClassesUsingReflectionsLibrary(String packageName) {
        // Passing false keeps direct subtypes of Object, which would otherwise be excluded, so
        // every class in the package is returned.
        Reflections reflections = new Reflections(packageName, new SubTypesScanner(false));
        return reflections.getSubTypesOf(Object.class).stream()
          .collect(Collectors.toSet());
    }

}
