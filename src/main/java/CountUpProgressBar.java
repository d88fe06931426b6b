/*
 * Shows a modal dialog that counts from 1 to 100 on a Swing timer, filling a progress bar and a
 * percent label, and enables its single OK button only once the count ends. The timer starts in
 * the constructor before the dialog opens, so its ticks run on the event thread while the dialog
 * blocks the constructor.
 */
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.Timer;

class CountUpProgressBar extends JPanel {

    JProgressBar bar;
    JLabel label;
    JPanel panel;
    final JButton ok;
    final JFrame frame;
    /**
     * Fires every 20 ms, so the 100 ticks take about two seconds.
     */
    Timer timer = new Timer(20, new ActionListener() {

        int counter =1;

        public void actionPerformed(ActionEvent ae) {
            ok.setEnabled(false);
            label.setText("%"+counter);
            // The label shows the value before the increment: the first tick shows "%1" and sets
            // the bar to 2, and the last shows "%100" and raises counter to 101, which stops the
            // timer.
            bar.setValue(++counter);

            if (counter > 100) {
                timer.stop();
                ok.setEnabled(true);
            }
        }
    });

    CountUpProgressBar(String text) {
        bar = new JProgressBar(0, 0, 100);
        label = new JLabel("", JLabel.CENTER);
        panel = new JPanel(new BorderLayout());
        ok = new JButton("Sonucu Göster");
        frame = new JFrame("E-İmzala");
        frame.add(panel, BorderLayout.SOUTH);
        frame.setLayout(new FlowLayout());
       
        frame.getContentPane().add(bar);
        // One column with as many rows as are added, so the caption panel, bar and label stack top
        // to bottom.
        super.setLayout(new GridLayout(0, 1));

        bar.setValue(0);
        timer.start();

        panel.add(new JLabel("<html><i>" + text + " </i><html>"), BorderLayout.PAGE_START);

        // Adding panel and bar here moves them out of frame, since a Swing component has only one
        // parent.
        add(panel);
        add(bar);
        add(label);

        ok.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent event) {
                JOptionPane.getRootFrame().dispose();
            }
        });
        JOptionPane.showOptionDialog(null, this, "E-İmzala", 0, JOptionPane.INFORMATION_MESSAGE, null, new JButton[]{ok}, ok);
    }
}
