/*
 * Console prompting helpers built around ScannerInputContext. The overloads that take a
 * UserActionContext build a fresh context from its scanner and funnel into
 * input(ScannerInputContext). That method prints the question, a default hint and any remarks
 * through DevToolLog, reads one line, and substitutes the default when the line is empty.
 * inputMatch and inputYToContinue add yes/no branching on top: the first runs one of two
 * callbacks, and the second throws DWToolUserTerminationException unless the answer is y or Y.
 */
package com.drarenor.dwapiplatform.devtool.util;

import com.drarenor.dwapiplatform.devtool.UserActionContext;
import com.drarenor.dwapiplatform.devtool.exception.DWToolUserTerminationException;
import com.drarenor.dwapiplatform.devtool.simplified.DWSimplifiedConvertContext;

import java.util.List;
import java.util.Objects;
import java.util.Scanner;
import java.util.function.Consumer;

/**
 * 說明: 和鍵盤輸入(Scanner)有關的工具
 */
public class ScannerInputUtils {
    /**
     * 說明：用戶輸入, 帶有預設值
     * @param question 提問內容
     * @param defaultValue 預設答案內容
     */
    public static String input(String question, String defaultValue, UserActionContext userActionContext) {
        // Passing -1 for both makes input clamp the indent to 0 and print the question without a
        // number, as "Q.question?".
        return input(-1, -1, question, defaultValue, userActionContext);
    }

    /**
     * 說明: 詢問任何問題
     * @param inputContext 詢問時所需要的一些資訊的物件
     */
    public static String input(ScannerInputContext inputContext) {
        int indent = inputContext.getIndent();
        int seq = inputContext.getSeq();
        String question = inputContext.getQuestion();
        List<String> remarks = inputContext.getRemarks();
        String defaultValue = inputContext.getDefaultValue();
        Scanner scanner = inputContext.getScanner();

        if (indent < 0) {
            indent = 0;
        }
        // Worked example: seq 3 and question "Name" print "Q03.Name?", seq 123 prints "Q123.Name?"
        // because %02d sets only a minimum width, and seq 0 or below prints "Q.Name?".
        if (seq > 0) {
            DevToolLog.log(indent, String.format("Q%02d.%s?", seq, question));
        } else {
            DevToolLog.log(indent, String.format("Q.%s?", question));
        }
        // The hint appears only when a non-empty default exists, one indent level below the
        // question, like each remark.
        if (defaultValue != null && defaultValue.length() > 0) {
            DevToolLog.log(indent + 1, String.format("(使用默認值 %s 時, 請按 Enter 鍵繼續即可)", defaultValue));
        }
        for (String remark : remarks) {
            DevToolLog.log(indent + 1, String.format("(%s)", remark));
        }
        DevToolLog.log(indent + 1, ">>", false);
        // Scanner.nextLine throws NoSuchElementException when input is exhausted, so that
        // exception reaches every caller of this method.
        String answer = scanner.nextLine();
        // Only a truly empty line takes the default, so "  " is returned as typed, and with no
        // default set an empty line returns null.
        if (answer == null || answer.length() == 0) {
            answer = defaultValue;
        }
        return answer;
    }

    /**
     * 說明: 詢問任何問題
     * @param indent 縮排等級
     * @param seq 問題序號
     * @param question 內容
     * @param defaultValue 預設值
     * @param userActionContext UserActionContext
     * @return 用戶回答內容
     */
    public static String input(int indent, int seq, String question, String defaultValue, UserActionContext userActionContext) {
        // A new context is built on each call, so remarks never carry over from an earlier
        // question.
        ScannerInputContext inputContext = buildQuestion(userActionContext)
                .setIndent(indent)
                .setSeq(seq)
                .setQuestion(question)
                .setDefaultValue(defaultValue)
                ;
        return input(inputContext);
    }

    /**
     * 說明: 建立 詢問時所需要的一些資訊的物件
     */
    public static ScannerInputContext buildQuestion(UserActionContext actionContext) {
        return new ScannerInputContext(actionContext.getScanner());
    }

    /**
     * 說明: 建立 詢問時所需要的一些資訊的物件
     */
    public static ScannerInputContext buildQuestion(DWSimplifiedConvertContext convertContext) {
        return buildQuestion(convertContext.getUserActionContext());
    }

    /**
     * 說明: 用戶選項詢問
     * @param question 反問語
     * @param matchedCode 成功代碼
     * @param userActionContext UserActionContext
     * @param matchedLogic 如果有輸入matchedCode要執行的邏輯
     * @param notMatchedLogic 如果沒有輸入matchedCode要執行的邏輯
     */
    public static void inputMatch(String question, String matchedCode, UserActionContext userActionContext,
                                 Consumer<UserActionContext> matchedLogic,
                                 Consumer<UserActionContext> notMatchedLogic) {
        // The arguments are checked before anything is printed, so a bad call leaves no partial
        // prompt on the console.
        if (question==null || question.length() == 0) {
            throw new IllegalArgumentException("question is null or empty!");
        }
        if (matchedCode==null || matchedCode.length() == 0) {
            throw new IllegalArgumentException("matchedCode is null or empty!");
        }
        Objects.requireNonNull(userActionContext, "userActionContext is null!");
        Objects.requireNonNull(matchedLogic, "matchedLogic is null!");
        Objects.requireNonNull(notMatchedLogic, "notMatchedLogic is null!");

        DevToolLog.log(String.format("%s:", question));
        DevToolLog.log(1, ">>>", false);
        // No default is applied here; the raw line is compared without regard to case, so "Y"
        // matches a matchedCode of "y".
        String answer = userActionContext.getScanner().nextLine();

        if (matchedCode.equalsIgnoreCase(answer)) {
            matchedLogic.accept(userActionContext);
        } else {
            notMatchedLogic.accept(userActionContext);
        }
    }

    /**
     * 說明: 顯示問題，若用戶輸入為y|Y，則繼續，否則丟出任務中止例外
     * @param indent 縮排層級
     * @param question 反問語
     * @param quitReason 不繼續理由
     * @param userActionContext UserActionContext
     * @throws DWToolUserTerminationException 任務中止例外
     */
    public static void inputYToContinue(int indent, String question, String quitReason,
                                         UserActionContext userActionContext) {
        if (indent < 0) {
            indent = 0;
        }
        // The default is null, so pressing Enter alone gives a null answer, which fails the "y"
        // check and ends the task.
        String answer = input(indent, -1, String.format("如果 %s, 請按下 y|Y 繼續, 其他鍵結束", question)
                , null, userActionContext);
        throwExceptionIfNotMatchContinueCode("y", answer, quitReason);
    }

    /**
     * 說明: 根據 answer 判斷是否為輸入錯誤
     * @param answer 用戶回答的內容
     * @throws DWToolUserTerminationException
     */
    public static void throwExceptionIfNotMatchContinueCode(String continueCode, String answer, String quitReason)
            throws DWToolUserTerminationException {
        // equalsIgnoreCase returns false for a null answer, so null also throws, and continueCode
        // itself must be non-null.
        if (!continueCode.equalsIgnoreCase(answer)) {
            throw new DWToolUserTerminationException(quitReason);
        }
    }
}
