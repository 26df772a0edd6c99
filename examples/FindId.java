// Looks a resource id up by package, type and name, as Android's
// Resources.getIdentifier(name, type, package) does, in the R classes built here.
// Run: java -cp target/classes examples/FindId.java com.welvirio.deliveryplus layout main
import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * FindId mirrors the code, the type, the name, the `Resources` look-up.
 */
public class FindId {
    public static void main(String[] args) throws Exception {
        if (args.length != 3) {
            fail(2, "usage: FindId <package> <type> <name>");
        }
        String pkg = args[0], type = args[1], name = args[2];
        Class<?> table = null;
        try {
            // The bare R class is probed first so that a missing package gets its own message
            // before the type lookup; `fail` exits the process, so `table` is never null after
            // these two blocks.
            Class.forName(pkg + ".R");
        } catch (ClassNotFoundException e) {
            fail(1, "no R class in package " + pkg);
        }
        try {
            table = Class.forName(pkg + ".R$" + type);
        } catch (ClassNotFoundException e) {
            fail(1, "no resource type " + type + " in " + pkg + ".R");
        }
        Object value = null;
        try {
            // Dotted resource names are held as R fields with underscores, so
            // `TextAppearance.Compat.Notification` reads field
            // `TextAppearance_Compat_Notification`; `get(null)` works because the fields are
            // static.
            value = table.getField(name.replace('.', '_')).get(null);
        } catch (NoSuchFieldException e) {
            fail(1, "no " + type + " named " + name + " in " + pkg + ".R");
        }
        // Styleable arrays are `int[]` fields and print as a bracketed, comma-separated list of
        // hex ids; any other field is unboxed as one id.
        System.out.println(value instanceof int[] ids
                ? Arrays.stream(ids).mapToObj(FindId::hex).collect(Collectors.joining(", ", "[", "]"))
                : hex((Integer) value));
    }

    static String hex(int id) {
        // Pads to eight hex digits, so an id of 255 prints as 0x000000ff.
        return String.format("0x%08x", id);
    }

    /**
     * Status 2 marks wrong usage and 1 a failed lookup; `System.exit` does not return, so callers
     * never continue past this call.
     */
    static void fail(int status, String message) {
        System.err.println(message);
        System.exit(status);
    }
}
