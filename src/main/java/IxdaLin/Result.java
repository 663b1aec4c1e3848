package IxdaLin;

import java.util.ArrayList;
import java.util.List;

/**
 * One result: its columns, its rows and its update count (-1 for a query). The rows of an update
 * are the records it created, handed out as generated keys.
 */
public class Result {
  public final SchemaTag[] columns;
  public final List<Object[]> rows;
  public final int updateCount;

  public Result(SchemaTag[] columns, List<Object[]> rows, int updateCount) {
    this.columns = columns;
    this.rows = rows == null ? new ArrayList<Object[]>() : rows;
    this.updateCount = updateCount;
  }
}
