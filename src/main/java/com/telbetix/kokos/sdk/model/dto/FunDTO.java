/*
 * Extends the fun body with a service, a function and six object slots, obj1 to obj6, each a
 * FunObjectDTO that stays null until set.
 */
package com.telbetix.kokos.sdk.model.dto;

public class FunDTO extends FunBodyDTO {

    /**
     * Service and function are plain strings, and nothing here checks their format.
     */
    private String service;
    private String function;
    /**
     * The six slots are separate fields rather than a list, so each keeps its position even when
     * earlier slots are null; a seventh would need a new field with its own accessors.
     */
    private FunObjectDTO obj1;
    private FunObjectDTO obj2;
    private FunObjectDTO obj3;
    private FunObjectDTO obj4;
    private FunObjectDTO obj5;
    private FunObjectDTO obj6;

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getFunction() {
        return function;
    }

    public void setFunction(String function) {
        this.function = function;
    }

    public FunObjectDTO getObj1() {
        return obj1;
    }

    public void setObj1(FunObjectDTO obj1) {
        this.obj1 = obj1;
    }

    public FunObjectDTO getObj2() {
        return obj2;
    }

    public void setObj2(FunObjectDTO obj2) {
        this.obj2 = obj2;
    }

    public FunObjectDTO getObj3() {
        return obj3;
    }

    public void setObj3(FunObjectDTO obj3) {
        this.obj3 = obj3;
    }

    public FunObjectDTO getObj4() {
        return obj4;
    }

    public void setObj4(FunObjectDTO obj4) {
        this.obj4 = obj4;
    }

    public FunObjectDTO getObj5() {
        return obj5;
    }

    public void setObj5(FunObjectDTO obj5) {
        this.obj5 = obj5;
    }

    public FunObjectDTO getObj6() {
        return obj6;
    }

    public void setObj6(FunObjectDTO obj6) {
        this.obj6 = obj6;
    }
}
