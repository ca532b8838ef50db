package np.com.pesalaya.onlinegharbazar.model;

/**
 * The element type of the decor screens' and adapters' data lists. Nothing creates or reads one.
 */
public class DataObject {
}
