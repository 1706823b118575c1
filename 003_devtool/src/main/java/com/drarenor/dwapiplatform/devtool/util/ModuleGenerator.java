package com.drarenor.dwapiplatform.devtool.util;

import java.io.File;
import java.util.Scanner;

/**
 * TODO(job 6/7 helper): generate and generateOld are written by the modular jobs' work.
 */
public class ModuleGenerator {

    public static boolean isModuleExists(String moduleName, String destinationFolder) {
        return new File(destinationFolder, moduleName).exists();
    }

    public static void generate(Scanner scanner, String moduleName, String destinationFolder) throws Exception {
        throw new UnsupportedOperationException("TODO");
    }

    public static void generateOld(String appId, String moduleName, String destinationFolder) throws Exception {
        throw new UnsupportedOperationException("TODO");
    }
}
