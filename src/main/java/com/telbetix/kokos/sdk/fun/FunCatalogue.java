package com.telbetix.kokos.sdk.fun;

/**
 * Fun formats of the services, filled with {@link String#format}.
 */
public enum FunCatalogue {
    /** A program run by its own service: program name, then its parameters as "K(v) " pairs. */
    EXECUTE_PROGRAM_FUN("F(EXB;%1$s;) 1(;PGM;%1$s) INPUT(ENTRY(%2$s))"),
    /** KS_194_04B ONE.SHT: the fun to fire, then the delay in seconds. */
    EXECUTE_PROGRAM_AFTER_DELAY_FUN("F(FBK;KS_194_04B;ONE.SHT) INPUT(FUN(%s) DLY(%d))"),
    /** KS_194_06 materialized funs: the fun, then its context. */
    EXECUTE_MATERIALIZED_FUN("F(TRE;KS_194_06;MAT.EXE) INPUT(Fun(%s) Con(%s))"),
    STOP_MATERIALIZED_FUN("F(TRE;KS_194_06;MAT.STP) INPUT(Fun(%s) Con(%s))"),
    GET_STATUS_MATERIALIZED_FUN("F(TRE;KS_194_06;MAT.STA) INPUT(Fun(%s) Con(%s))"),
    /** The stored result, read as the fun's own component: component, fun, context. */
    GET_MATERIALIZED_FUN("F(%s;KS_194_06;MAT.FUN) INPUT(Fun(%s) Con(%s))");

    private final String fun;

    FunCatalogue(String fun) {
        this.fun = fun;
    }

    public String getFun() {
        return fun;
    }
}
