/*
 * Pairs a URI string with a FunBodyDTO body; the body lacks FunDTO's service, function and object
 * slots.
 */
package com.telbetix.kokos.sdk.model.dto;

public class URIFunDTO {

    private String uri;
    private FunBodyDTO body;

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public FunBodyDTO getBody() {
        return body;
    }

    public void setBody(FunBodyDTO body) {
        this.body = body;
    }
}
