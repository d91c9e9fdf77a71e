/*
 * STAND-IN for the AS400 proxy micro executor (me-java-as400proxy), the program that serves the
 * B£ funs, the legacy flow scripts and the PGM programs of an IBM i system, which cannot be had
 * here. It speaks the same V3 fun endpoint (POST /v3/fun/{service}/{function}/{objects}, the X-Data-*
 * headers, the full or minimal data structure as Accept asks) and answers from the request alone:
 * - a FLU fun: a tree whose children are the steps of the script file <scripts>/<flow>.txt, the flow
 *   named as FlowUtils.loadFlowConfigurationFromLegacyScript names it (T+P+K of obj1 for FLU.OGG,
 *   else its K); a line StopOnErr=Yes|No is the script's setup, blank and # lines are skipped;
 * - any other fun: a table (key, value) of its objects, its INPUT pairs and the caller's
 *   X-Data-Auth-Properties, with an INFO message, or an ERROR one when INPUT holds ERROR(text), and
 *   the action ACTION(fun) when INPUT holds one.
 *
 * Run from the project root after `mvn compile`:
 *   java -cp "target/classes:$(cat target/classpath.txt)" stubs/As400ProxyStub.java [port, 8091] [scripts, stubs/as400-scripts]
 */

import com.telbetix.kokos.sdk.entrypoint.restapi.handler.httpAdapters.HttpRequest;
import com.telbetix.kokos.sdk.entrypoint.restapi.handler.httpAdapters.jetty.JettyHandlerAdapter;
import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.fun.FunObject;
import com.telbetix.kokos.sdk.model.data.TelbetixAction;
import com.telbetix.kokos.sdk.model.data.TelbetixMessage.TelbetixMessageGravity;
import com.telbetix.kokos.sdk.model.data.TelbetixSetup;
import com.telbetix.kokos.sdk.model.dto.FunBodyDTO;
import com.telbetix.kokos.sdk.model.dto.URIFunDTO;
import com.telbetix.kokos.sdk.util.ObjectMapperWrapper;
import com.telbetix.kokos.sdk.util.RegexManager;
import com.telbetix.kokos.sdk.util.TelbetixDataCellBuilder;
import com.telbetix.kokos.sdk.util.TelbetixDataColumnBuilder;
import com.telbetix.kokos.sdk.util.TelbetixDataNodeBuilder;
import com.telbetix.kokos.sdk.util.TelbetixDataRowBuilder;
import com.telbetix.kokos.sdk.util.TelbetixDataStructureCorePrinter;
import com.telbetix.kokos.sdk.util.TelbetixDataStructurePrinter;
import com.telbetix.kokos.sdk.util.TelbetixMessageBuilder;
import com.telbetix.kokos.sdk.util.mapper.FunMapper;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jetty.server.Server;

public class As400ProxyStub {

    public static void main(String[] args) throws Exception {
        Path scripts = Path.of(args.length > 1 ? args[1] : "stubs/as400-scripts");
        Server server = new Server(args.length > 0 ? Integer.parseInt(args[0]) : 8091);
        server.setHandler(new JettyHandlerAdapter((request, response) -> {
            try {
                byte[] answer = answer(request, scripts);
                response.header("Content-Type", "application/json");
                response.send(200, answer);
            } catch (Exception e) {
                response.send(e instanceof NoSuchFileException ? 404 : 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        }));
        server.start();
        server.join();
    }

    private static byte[] answer(HttpRequest request, Path scripts) throws Exception {
        URIFunDTO uriFun = new URIFunDTO();
        uriFun.setUri(URLDecoder.decode(request.path().substring("/v3/fun/".length()).replace("+", "%2B"), StandardCharsets.UTF_8));
        uriFun.setBody(request.body().length == 0 ? new FunBodyDTO() : ObjectMapperWrapper.getReader().readValue(request.body(), FunBodyDTO.class));
        Fun fun = FunMapper.fromDTO(uriFun);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String accept = request.header("Accept");
        TelbetixDataStructurePrinter printer = accept != null && accept.contains("application/telbetix-json")
                ? new TelbetixDataStructurePrinter(null) : new TelbetixDataStructureCorePrinter();
        printer.printStart(out, fun);
        if ("FLU".equals(fun.getComponent())) {
            FunObject obj1 = fun.getObj1();
            String flow = fun.getFunction().equalsIgnoreCase("FLU.OGG") ? obj1.getT() + obj1.getP() + obj1.getK() : obj1.getK();
            for (String line : Files.readAllLines(scripts.resolve(flow + ".txt"))) {
                line = line.strip();
                if (line.startsWith("StopOnErr=")) {
                    TelbetixSetup setup = new TelbetixSetup();
                    setup.getOptions().put("FLU", List.of(Map.of("StopOnErr", line.substring("StopOnErr=".length()))));
                    printer.printSetup(setup);
                } else if (!line.isEmpty() && !line.startsWith("#")) {
                    printer.printTelbetixDataNode(out, TelbetixDataNodeBuilder.builder().obj("", "").value(line).fun(line).build(), false);
                }
            }
        } else {
            Map<String, String> pairs = new LinkedHashMap<>();
            FunObject[] objects = {fun.getObj1(), fun.getObj2(), fun.getObj3(), fun.getObj4(), fun.getObj5(), fun.getObj6()};
            for (int i = 0; i < objects.length; i++) {
                if (!objects[i].isEmpty()) {
                    pairs.put("obj" + (i + 1), objects[i].getCanonicalForm());
                }
            }
            pairs.putAll(RegexManager.parseKeyValueBetweenBrackets(fun.getINPUT()));
            String properties = request.header("X-Data-Auth-Properties");
            if (properties != null) {
                pairs.putAll(ObjectMapperWrapper.getReader().forType(Map.class).readValue(properties));
            }
            printer.printTelbetixDataColumns(out, List.of(TelbetixDataColumnBuilder.builder().name("key").title("Key").build(),
                    TelbetixDataColumnBuilder.builder().name("value").title("Value").build()));
            for (Map.Entry<String, String> pair : pairs.entrySet()) {
                printer.printTelbetixDataRow(out, TelbetixDataRowBuilder.builder()
                        .cell("key", TelbetixDataCellBuilder.builder().value(pair.getKey()).build())
                        .cell("value", TelbetixDataCellBuilder.builder().value(pair.getValue()).build()).build());
            }
            if (pairs.containsKey("ACTION")) {
                TelbetixAction action = new TelbetixAction();
                action.setExec(pairs.get("ACTION"));
                printer.printAction(action);
            }
            String error = pairs.get("ERROR");
            printer.printMessage(TelbetixMessageBuilder.builder()
                    .message(error != null ? error : fun + " run by the AS400 proxy stand-in")
                    .gravity(error != null ? TelbetixMessageGravity.ERROR : TelbetixMessageGravity.INFO).build());
        }
        printer.printEnd(out);
        return out.toByteArray();
    }
}
