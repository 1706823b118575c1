/*
 * Holds the settings for one console prompt: indent level, sequence number, question, remarks,
 * default value and the Scanner to read from. Callers fill it through chainable setters and then
 * pass it to ScannerInputUtils.input, which prints it and reads one line. loopAskIfAnswerInvalid
 * repeats that prompt until a caller-supplied check accepts the answer. It can swap in a different
 * question for retries, and it puts the original question back afterwards. The data field is
 * stored by setData, but no code shown here reads it.
 */
package com.drarenor.dwapiplatform.devtool.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.BiFunction;

/**
 * 說明: 詢問時需要的一些資訊的物件
 */
public class ScannerInputContext {
    /** 輸出層次 */
    private int indent = 0;
    /** 輸出序號 */
    private int seq = 0;
    /** 問題 */
    private String question;
    /** 補充說明, 詢問時輸出 */
    private List<String> remarks = new ArrayList<>();
    /** 預設值 */
    private String defaultValue;
    /** 詢問時所需要關聯到的資訊 */
    private Object data;
    /** 讀取用戶輸入的 scanner */
    private Scanner scanner;

    /**
     * The scanner is fixed at construction, and no setter replaces it, so every ask on this
     * context reads from the same input.
     */
    public ScannerInputContext(Scanner scanner) {
        this.scanner = scanner;
    }

    public Scanner getScanner() {
        return scanner;
    }

    public int getIndent() {
        return this.indent;
    }

    public ScannerInputContext setIndent(int indent) {
        this.indent = indent;
        return this;
    }

    public int getSeq() {
        return this.seq;
    }

    public ScannerInputContext setSeq(int seq) {
        this.seq = seq;
        return this;
    }

    public String getQuestion() {
        return this.question;
    }

    public ScannerInputContext setQuestion(String question) {
        this.question = question;
        return this;
    }

    /**
     * Returns the live list, so remarks added by the caller through it also appear in the next
     * prompt.
     */
    public List<String> getRemarks() {
        return this.remarks;
    }

    /**
     * 說明: 增加註解
     */
    public ScannerInputContext addRemark(String remark) {
        this.remarks.add(remark);
        return this;
    }

    /**
     * 說明: 增加註解
     */
    public ScannerInputContext addRemark(String remark, String... args) {
        // Formatting runs only when args are given; for example, addRemark("%s files", "3") stores
        // "3 files", while a call with no args is resolved by Java to the single-argument
        // overload.
        if (args != null && args.length > 0) {
            remark = String.format(remark, args);
        }
        this.remarks.add(remark);
        return this;
    }

    public String getDefaultValue() {
        return this.defaultValue;
    }

    public ScannerInputContext setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }

    public ScannerInputContext setData(Object data) {
        this.data = data;
        return this;
    }

    /**
     * 說明: 根據 ScannerInputContext 的內容, 詢問問題
     */
    public String ask() {
        // Returns the typed line, or the default value when the line is empty.
        return ScannerInputUtils.input(this);
    }

    /**
     * 說明: 根據 ScannerInputContext 的內容, 詢問問題, 若回答無效就繼續詢問直到有效為止
     * @param validate 檢查用戶輸入是否有效 (true: 有效, false: 無效)
     */
    public String loopAskIfAnswerInvalid(BiFunction<String, ScannerInputContext, Boolean> validate) {
        return loopAskIfAnswerInvalid(null, validate);
    }

    /**
     * 說明: 根據 ScannerInputContext 的內容, 詢問問題, 若回答無效就繼續詢問直到有效為止
     * @param questionAfterInvalidAnswer 當用戶輸入無效時, 下次的詢問語(有填寫的話才有用, 否則對下次無效)
     * @param validate 檢查用戶輸入是否有效 (true: 有效, false: 無效)
     */
    public String loopAskIfAnswerInvalid(String questionAfterInvalidAnswer,
                                         BiFunction<String, ScannerInputContext, Boolean> validate) {
        String answer = null;
        boolean valid = false;
        String originalQuestion = this.getQuestion();
        try {
            // The check sees the answer after default substitution, so an empty line with a
            // default set validates the default.
            while (!valid) {
                answer = ScannerInputUtils.input(this);
                valid = validate.apply(answer, this);
                // The question is also replaced after the final, valid try, which is why the
                // finally block restores it.
                if (questionAfterInvalidAnswer != null && !questionAfterInvalidAnswer.isEmpty()) {
                    // 當用戶輸入無效時, 下次的詢問語(有填寫的話才有用, 否則對下次無效)
                    this.setQuestion(questionAfterInvalidAnswer);
                }
            }
        } finally {
            // Running in finally keeps the original question even when input or validate throws,
            // for example when the scanner has no more lines.
            this.setQuestion(originalQuestion);
        }
        return answer;
    }

}
