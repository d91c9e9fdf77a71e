/*
 * Adapts a program that takes and returns string key/value maps to the service entry point. The
 * four-argument execute stores the printer and stream, parses the FUN's INPUT into a parameter
 * map, and calls the subclass's two-argument execute through reflection. It then writes the
 * returned map as one table: a column per key, then a single row holding every value.
 */
package com.telbetix.kokos.sdk.caller;

import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.model.data.TelbetixDataColumn;
import com.telbetix.kokos.sdk.util.RegexManager;
import com.telbetix.kokos.sdk.util.TelbetixDataCellBuilder;
import com.telbetix.kokos.sdk.util.TelbetixDataColumnBuilder;
import com.telbetix.kokos.sdk.util.TelbetixDataRowBuilder;
import com.telbetix.kokos.sdk.util.TelbetixDataStructurePrinter;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Represents a program that can be called
 *
 */
public abstract class KokosCallableProgram extends KokosService {

  @Override
  public void execute(Fun fun, ExecutionContext context, OutputStream out, TelbetixDataStructurePrinter dataStructurePrinter)
      throws Exception {

    this.printer = dataStructurePrinter;
    this.out = out;

    Class<?>[] parameterTypes = new Class<?>[] {Map.class, ExecutionContext.class};

    // getMethod resolves the public execute(Map, ExecutionContext) on the runtime class, so it
    // reaches the subclass's override of the abstract method below.
    Method method = this.getClass().getMethod("execute", parameterTypes);
    String inputEntryValue = RegexManager.getValueOfSpecificKeyValueBetweenBrackets(fun.getINPUT(), "ENTRY");
    // When INPUT has no ENTRY value, an empty string is parsed in its place instead of passing
    // null to the parser.
    if (inputEntryValue == null) {
      inputEntryValue = "";
    }
    Map<String, String> parameters = RegexManager.parseKeyValueBetweenBrackets(inputEntryValue);

    @SuppressWarnings("unchecked")
    Map<String, String> outputParameters = (Map<String, String>) method.invoke(this, parameters, context);

    List<TelbetixDataColumn> columns = new ArrayList<>();
    TelbetixDataRowBuilder telbetixDataRowBuilder = TelbetixDataRowBuilder.builder();
    // Column order and cell order both follow the returned map's iteration order. For example,
    // {A=1, B=2} gives columns A and B, each with name and title equal to the key, and one row
    // with cells A=1 and B=2.
    for (String key : outputParameters.keySet()) {
      columns.add(TelbetixDataColumnBuilder.builder().name(key).title(key).build());
      telbetixDataRowBuilder.cell(key, TelbetixDataCellBuilder.builder().value(outputParameters.get(key)).build());
    }

    // Columns are written before the row whose cells use the same keys.
    writeDataColumns(columns);
    writeDataRow(telbetixDataRowBuilder.build());
  }

  /**
   * The developer must override this method with the business logic you want to perform.
   *
   * @param parameters - the input parameters
   * @param context    - the execution context
   * @return a Map containing parameter/value pair produced by the program execution
   * @throws Exception
   */
  public abstract Map<String, String> execute(final Map<String, String> parameters, ExecutionContext context)
      throws Exception;
}
