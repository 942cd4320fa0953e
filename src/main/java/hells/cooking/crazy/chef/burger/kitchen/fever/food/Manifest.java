/*
 * Holds the app's C2D_MESSAGE permission name as a constant.
 */
package hells.cooking.crazy.chef.burger.kitchen.fever.food;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="hells.cooking.crazy.chef.burger.kitchen.fever.food.permission.C2D_MESSAGE";
    }
}
