package hells.cooking.crazy.chef.burger.kitchen.fever.food.resources;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static final int ic_stat_onesignal_default=0x7f06009e;
        public static final int notify_icon_small=0x7f0600b3;
    }

    public static final class xml {
        private xml() {}

        public static final int network_security_config=0x7f100000;
    }
}
