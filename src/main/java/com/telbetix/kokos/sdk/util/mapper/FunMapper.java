package com.telbetix.kokos.sdk.util.mapper;

import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.fun.FunObject;
import com.telbetix.kokos.sdk.model.dto.FunBodyDTO;
import com.telbetix.kokos.sdk.model.dto.FunDTO;
import com.telbetix.kokos.sdk.model.dto.FunObjectDTO;
import com.telbetix.kokos.sdk.model.dto.URIFunDTO;

public final class FunMapper {
    private FunMapper() {
    }

    /**
     * Map {@link FunDTO} to {@link Fun}
     * 
     * @param dto Fun DTO
     * 
     * @return Fun entity
     */
    public static Fun fromDTO(FunDTO dto) {
	Fun fun = new Fun();
	fun.setService(dto.getService());
	fun.setFunction(dto.getFunction());
	fun.setObj1(fromDTO(dto.getObj1()));
	fun.setObj2(fromDTO(dto.getObj2()));
	fun.setObj3(fromDTO(dto.getObj3()));
	fun.setObj4(fromDTO(dto.getObj4()));
	fun.setObj5(fromDTO(dto.getObj5()));
	fun.setObj6(fromDTO(dto.getObj6()));

	mapFunBody(fun, dto);

	return fun;
    }

    /**
     * Map {@link URIFunDTO} to {@link Fun}
     * 
     * @param dto {@link URIFunDTO}
     * 
     * @return the {@link Fun entity}
     */
    public static Fun fromDTO(URIFunDTO dto) {
	Fun fun = new Fun();
	// The URI is split on "/" with no leading slash expected; "/svc/fn" would give an empty first
	// segment and shift every field. For example "svc/_/T;P;K" gives service "svc", an empty
	// function and obj1 (T, P, K).
	String[] segments = dto.getUri().split("/");
	int segmentsLength = segments.length;

	if (segmentsLength > 0) {
	    fun.setService(segments[0]);
	}

	if (segmentsLength > 1) {
	    // "_" marks an empty function and becomes "", mirroring toURIDTO, which writes "_" for a
	    // blank function.
	    fun.setFunction(segments[1].equals("_") ? "" : segments[1]);
	}

	// Missing or "_" segments become empty FunObjects, so obj1 to obj6 are never null after this
	// method.
	FunObject[] objs = new FunObject[6];
	for (int i = 0; i < objs.length; i++) {
	    int segIndex = i + 2;
	    if (segmentsLength > segIndex && !segments[segIndex].equals("_")) {
		// The limit of 3 keeps any further ';' inside the third field, so "A;B;C;D" gives K "C;D";
		// missing fields become "".
		String[] args = segments[segIndex].split(";", 3);
		objs[i] = new FunObject(args.length > 0 ? args[0] : "", args.length > 1 ? args[1] : "",
			args.length > 2 ? args[2] : "");
	    } else {
		objs[i] = new FunObject();
	    }
	}

	fun.setObj1(objs[0]);
	fun.setObj2(objs[1]);
	fun.setObj3(objs[2]);
	fun.setObj4(objs[3]);
	fun.setObj5(objs[4]);
	fun.setObj6(objs[5]);

	mapFunBody(fun, dto.getBody());

	return fun;
    }

    /**
     * Map {@link Fun} to {@link FunDTO}
     * 
     * @param fun Fun entity
     * 
     * @return a {@link FunDTO Fun DTO}
     */
    public static FunDTO toDTO(Fun fun) {
	FunDTO dto = new FunDTO();

	dto.setService(fun.getService());
	dto.setFunction(fun.getFunction());
	dto.setObj1(toDTO(fun.getObj1()));
	dto.setObj2(toDTO(fun.getObj2()));
	dto.setObj3(toDTO(fun.getObj3()));
	dto.setObj4(toDTO(fun.getObj4()));
	dto.setObj5(toDTO(fun.getObj5()));
	dto.setObj6(toDTO(fun.getObj6()));

	mapFunBodyDTO(dto, fun);

	return dto;
    }

    /**
     * Map {@link Fun} to {@link URIFunDTO}
     * 
     * @param fun {@link Fun}
     * 
     * @return the {@link URIFunDTO}
     */
    public static URIFunDTO toURIDTO(Fun fun) {
	URIFunDTO dto = new URIFunDTO();

	// Null or empty objects become "_" placeholders so later objects keep their positions in the
	// URI.
	String[] parts = { (fun.getObj1() != null && !fun.getObj1().isEmpty()) ? fun.getObj1().getCanonicalForm() : "_",
		(fun.getObj2() != null && !fun.getObj2().isEmpty()) ? fun.getObj2().getCanonicalForm() : "_",
		(fun.getObj3() != null && !fun.getObj3().isEmpty()) ? fun.getObj3().getCanonicalForm() : "_",
		(fun.getObj4() != null && !fun.getObj4().isEmpty()) ? fun.getObj4().getCanonicalForm() : "_",
		(fun.getObj5() != null && !fun.getObj5().isEmpty()) ? fun.getObj5().getCanonicalForm() : "_",
		(fun.getObj6() != null && !fun.getObj6().isEmpty()) ? fun.getObj6().getCanonicalForm() : "_" };

	// Trailing empty objects are omitted from the URI
	int lastIndex = parts.length - 1;
	while (lastIndex >= 0 && parts[lastIndex].equals("_")) {
	    lastIndex--;
	}

	StringBuilder uri = new StringBuilder();
	// Unlike what fromDTO(URIFunDTO) parses, this URI starts with "/", and a null service is
	// written as the text "null".
	uri.append("/").append(fun.getService()).append("/").append((fun.getFunction() != null && !fun.getFunction().isBlank()) ? fun.getFunction() : "_");

	// Only objects up to the last non-empty one are written: with only obj2 set, obj1 is written
	// as "_" and obj3 to obj6 are dropped.
	for (int i = 0; i <= lastIndex; i++) {
	    uri.append("/").append(parts[i]);
	}

	FunBodyDTO bodyDTO = new FunBodyDTO();
	mapFunBodyDTO(bodyDTO, fun);

	dto.setUri(uri.toString());
	dto.setBody(bodyDTO);

	return dto;
    }

    /**
     * Mapper {@link FunObject} to {@link FunObjectDTO}
     * 
     * @param obj FunObject entity
     * 
     * @return FunObjectDTO
     */
    private static FunObjectDTO toDTO(FunObject obj) {

	if (obj != null) {
	    return new FunObjectDTO(obj.getT(), obj.getP(), obj.getK());
	} else {
	    // Default
	    return new FunObjectDTO();
	}

    }

    /**
     * Map {@link Fun} to {@link FunBodyDTO}
     * 
     * @param dto the DTO to set
     * @param fun the entity to map
     */
    private static void mapFunBodyDTO(FunBodyDTO dto, Fun fun) {
	dto.setComponent(fun.getComponent());
	dto.setP(fun.getP());
	dto.setINPUT(fun.getINPUT());
	dto.setSG(fun.getSG());
	dto.setSS(fun.getSS());
	dto.setG(fun.getG());
	dto.setCRO(fun.getCRO());
	dto.setNOTIFY(fun.getNOTIFY());
    }

    /**
     * Map {@link FunBodyDTO} to {@link Fun}
     * 
     * @param fun the entity to set
     * @param dto the DTO to map
     */
    private static void mapFunBody(Fun fun, FunBodyDTO dto) {
	fun.setComponent(dto.getComponent());
	fun.setP(dto.getP());
	fun.setINPUT(dto.getINPUT());
	fun.setSG(dto.getSG());
	fun.setSS(dto.getSS());
	fun.setG(dto.getG());
	fun.setCRO(dto.getCRO());
	fun.setNOTIFY(dto.getNOTIFY());
    }

    /**
     * Mapper {@link FunObjectDTO} to {@link FunObject}
     * 
     * @param dto FunObjectDTO
     * 
     * @return FunObject entity
     */
    private static FunObject fromDTO(FunObjectDTO dto) {

	if (dto != null) {
	    return new FunObject(dto.getT(), dto.getP(), dto.getK());
	} else {
	    // Default
	    return new FunObject();
	}

    }
}
