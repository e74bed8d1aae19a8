package garnoria.lat.medicomed;

/** Only the type of this module is used by the code here. */
public class newinst2 {
}
