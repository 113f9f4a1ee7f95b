/* Stand-in for the tooltip library (not the real library): shows the tooltip once its anchor is laid out. */
package a.a.a.a;

public final class d$1 implements Runnable {
    private final d tooltip;

    public d$1(d tooltip) {
        this.tooltip = tooltip;
    }

    @Override
    public void run() {
        tooltip.show();
    }
}
