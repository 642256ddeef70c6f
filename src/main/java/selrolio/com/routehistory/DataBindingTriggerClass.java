package selrolio.com.routehistory;

/**
 * Trigger the build of a DataBinding class file.
 */
public class DataBindingTriggerClass {
}
