/*
 * Classifies a module name as an interface or an implementation by trying the standard contains
 * rule before the short suffix rule. It returns the first predicate that matches, or null when
 * neither applies. Callers can read getPattern and getMethod from the returned object to tell
 * which naming form matched. Each call builds fresh predicate instances.
 */
package com.drarenor.dwapiplatform.devtool.simplified.predicate.utils;

import com.drarenor.dwapiplatform.devtool.simplified.predicate.DWSimplifiedImplementationShortFormatPredicate;
import com.drarenor.dwapiplatform.devtool.simplified.predicate.DWSimplifiedImplementationStandardFormatPredicate;
import com.drarenor.dwapiplatform.devtool.simplified.predicate.DWSimplifiedInterfaceShortFormatPredicate;
import com.drarenor.dwapiplatform.devtool.simplified.predicate.DWSimplifiedInterfaceStandardFormatPredicate;
import com.drarenor.dwapiplatform.devtool.simplified.predicate.IDWSimplifiedModuleTypePredicate;

/**
 * 簡化模組類型判斷工具
 */
public class DWSimplifiedModuleTypePredicateUtils {

    /**
     * 判斷模組是否為介面, 若是則循序取出所支援的判斷型態
     * @param moduleName
     * @return
     */
    public static IDWSimplifiedModuleTypePredicate matchInterface(String moduleName) {

        //標準格式
        IDWSimplifiedModuleTypePredicate standardPredicate = new DWSimplifiedInterfaceStandardFormatPredicate();
        // Because the standard form is tried first, a name that fits both rules, such as
        // "x-service-interface-y-interface", is reported with the standard predicate.
        if(standardPredicate.match(moduleName)) return standardPredicate;

        //簡化格式
        IDWSimplifiedModuleTypePredicate shortPredicate = new DWSimplifiedInterfaceShortFormatPredicate();
        if(shortPredicate.match(moduleName)) return shortPredicate;

        // Null means the name is not an interface; a null moduleName also ends here because both
        // predicates reject null.
        return null;
    }

    /**
     * 判斷模組是否為實作, 若是則循序取出所支援的判斷型態
     * @param moduleName
     * @return
     */
    public static IDWSimplifiedModuleTypePredicate matchImplementation(String moduleName) {

        //標準格式
        IDWSimplifiedModuleTypePredicate standardPredicate = new DWSimplifiedImplementationStandardFormatPredicate();
        // The order matches matchInterface, so "x-service-impl-api" is caught here by the contains
        // rule even though it lacks the "-impl" suffix.
        if(standardPredicate.match(moduleName)) return standardPredicate;

        //簡化格式
        IDWSimplifiedModuleTypePredicate shortPredicate = new DWSimplifiedImplementationShortFormatPredicate();
        if(shortPredicate.match(moduleName)) return shortPredicate;

        // Null is returned for names such as "x-impl-core", which neither contain "-service-impl-"
        // nor end with "-impl".
        return null;
    }
}
