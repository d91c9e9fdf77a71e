/*
 * Compile-time annotation processor that turns each class annotated with SdkTool into a
 * pretty-printed JSON description file. For each annotated element, process fills a tool DTO from
 * the class annotation's name and description. It then walks the methods declared in the class and
 * converts each one carrying SdkToolMethod into a method DTO through getSdkToolMethodDTO.
 * writeToFile serializes the finished DTO with Jackson to src/main/resources/<name>.json.
 */
package com.telbetix.kokos.sdk.tools.processor;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.auto.service.AutoService;
import com.telbetix.kokos.sdk.tools.annotations.SdkTool;
import com.telbetix.kokos.sdk.tools.annotations.SdkToolMethod;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.Processor;
import javax.annotation.processing.RoundEnvironment;
import javax.annotation.processing.SupportedAnnotationTypes;
import javax.annotation.processing.SupportedSourceVersion;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.Element;
import javax.lang.model.element.ElementKind;
import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.TypeElement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SupportedAnnotationTypes("com.telbetix.kokos.sdk.tools.annotations.SdkTool")
@SupportedSourceVersion(SourceVersion.RELEASE_21)
@AutoService(Processor.class)
public class SdkToolProcessor extends AbstractProcessor {

    private static final Logger LOGGER = LoggerFactory.getLogger(SdkToolProcessor.class);
    private static final String BASE_DIR = "src/main/resources/";

    @Override
    public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment roundEnv) {
        for (Element element : roundEnv.getElementsAnnotatedWith(SdkTool.class)) {
            // Set per element, so only annotated classes reach writeToFile.
            boolean writeToFile = false;
            SdkTool sdkToolAnnotation = element.getAnnotation(SdkTool.class);
            SdkToolDTO tool = new SdkToolDTO();

            List<SdkToolMethodDTO> methodsList = new ArrayList<>();

            // Only elements of kind CLASS are handled, although SdkTool may sit on any type; an
            // annotated interface, enum or record keeps writeToFile false and gets no file.
            if (element.getKind() == ElementKind.CLASS) {
                TypeElement typeElement = (TypeElement) element;
                String qualifiedName = typeElement.getQualifiedName().toString();
                LOGGER.info("Processing SdkTool: {}", qualifiedName);

                if (sdkToolAnnotation != null) {
                    tool.setName(sdkToolAnnotation.name());
                    tool.setDescription(sdkToolAnnotation.description());
                    writeToFile = true;
                }

                // getEnclosedElements lists only members declared in this class, so inherited
                // methods are not documented, and constructors have kind CONSTRUCTOR and fail the
                // check below.
                for (Element enclosed : typeElement.getEnclosedElements()) {
                    if (enclosed.getKind() == ElementKind.METHOD) {
                        ExecutableElement method = (ExecutableElement) enclosed;
                        String methodName = method.getSimpleName().toString();
                        SdkToolMethod methodAnnotation = method.getAnnotation(SdkToolMethod.class);
                        // Unannotated methods are left out, so a tool class with no annotated
                        // methods still gets a file with an empty methods list.
                        if (methodAnnotation != null) {
                            SdkToolMethodDTO methodDTO = getSdkToolMethodDTO(methodName, methodAnnotation);
                            methodsList.add(methodDTO);
                        }
                    }
                }

                tool.setMethods(methodsList);
            }

            if (writeToFile) {
                writeToFile(tool);
            }
        }

        // Returning true claims SdkTool, so later processors in the same compilation are not asked
        // to handle it.
        return true;
    }

    private static void writeToFile(SdkToolDTO tool) {
        // The path is relative to the process's working directory; for the name "mail" it is
        // src/main/resources/mail.json, and two tools with the same name overwrite each other's
        // file.
        String resourcePath = BASE_DIR + tool.getName() + ".json";
        File file = new File(resourcePath);
        file.getParentFile().mkdirs(); // Create directories if they don't exist
        try (FileWriter writer = new FileWriter(file)) {
            // Convert Object to String and write to file
            ObjectMapper objectMapper = new ObjectMapper();
            String output = objectMapper.writerWithDefaultPrettyPrinter().writeValueAsString(tool);
            writer.write(output);
            LOGGER.info("Documentation file written to {}", resourcePath);
        } catch (IOException e) {
            // A write failure is rethrown unchecked, so it propagates out of process and fails the
            // processor run.
            throw new RuntimeException("Error writing to file: " + resourcePath, e);
        }
    }

    /**
     * The entry takes the Java method's simple name, not an annotation value, so overloaded
     * methods give separate entries with the same name; params keep declaration order and copy
     * only name, description and type.
     */
    private static SdkToolMethodDTO getSdkToolMethodDTO(String methodName, SdkToolMethod methodAnnotation) {
        SdkToolMethodDTO methodDTO = new SdkToolMethodDTO();
        methodDTO.setName(methodName);
        methodDTO.setDescription(methodAnnotation.description());
        methodDTO.setReturns(methodAnnotation.returns());
        List<SdkToolMethodParamDTO> paramsList = new ArrayList<>();
        for (SdkToolMethod.Param param : methodAnnotation.params()) {
            SdkToolMethodParamDTO paramDTO = new SdkToolMethodParamDTO();
            paramDTO.setName(param.name());
            paramDTO.setDescription(param.description());
            paramDTO.setType(param.type());
            paramsList.add(paramDTO);
        }
        methodDTO.setParams(paramsList);
        return methodDTO;
    }
}
