/*
 * Starts the desktop app. main applies the Swing setup, stores the command-line arguments and
 * calls start. start picks a network interface and MAC address through Regedit, generates the key
 * from that MAC and queues run on the Swing event thread. run builds the main window, shows the
 * about dialog when the key is not active, and then schedules opening the first argument as a
 * file. A shutdown hook registered in main calls stop.
 */
package zaldetra;

import java.awt.EventQueue;
import java.io.File;
import java.net.NetworkInterface;

import javax.swing.JOptionPane;

import juno.util.Util;

import zaldetra.lib.KeyGen;
import zaldetra.lib.Log;
import zaldetra.lib.SwingUtil;
import zaldetra.lib.Sys;
import zaldetra.model.Regedit;
import zaldetra.view.AcercaDeDialog;
import zaldetra.view.MainFrame;

public final class App implements Runnable {

	private static App app;
	final Regedit regedit = Regedit.get();
	final KeyGen keyGen = KeyGen.get();
	String[] archivos = {};

	private App() {
		app = this;
	}

	public static App getApp() {
		return app;
	}

	public void start() {
		Log.d("App.start()");
		// Load interface and network of device:
		cargarMacAddr();
		// Generate app key:
		generarLlave(regedit.macAddr());
		// Queued rather than called directly so that the Swing components are created on the event
		// dispatch thread, and only after the MAC and key have been set.
		EventQueue.invokeLater(this);
	}

	public void stop() {
		Log.d("App.stop()");
	}

	@Override
	public void run() {
		if (Log.isDebug()) {
			JOptionPane.showMessageDialog(null, "Cuando se genera un instalador nuevo "
					+ "hay que desactivar el modo debuger en el archivo de Configuración",
					"Modo debugger activado", JOptionPane.INFORMATION_MESSAGE);
		}
		final MainFrame main = new MainFrame();
		// Ask for permanent key:
		if (!keyGen.llave_activa()) {
			AcercaDeDialog.mostrarAcercaDe();
		}
		main.setVisible(true);
		// A file given on the command line opens after the window has loaded its templates:
		if (archivos.length > 0) {
			EventQueue.invokeLater(() -> main.setFileAsync(new File(archivos[0])));
		}
	}

	public void generarLlave(String macAddr) {
		try {
			keyGen.generarLlave(macAddr);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, e.getMessage());
		}
	}

	public static void main(String[] args) {
		System.setProperty("sun.java2d.cmm", "sun.java2d.cmm.kcms.KcmsServiceProvider");
		SwingUtil.init();
		final App app = new App();
		// Must be assigned before start, since run reads archivos later on the event thread.
		app.archivos = args;
		app.start();
		final Runtime runtime = Runtime.getRuntime();
		runtime.addShutdownHook(new Thread() {
			@Override
			public void run() {
				app.stop();
			}
		});
	}

	/**
	 * Reuses the stored interface when Sys.iface finds it. If it is not found, the stored MAC is
	 * kept when Sys.valid_macaddr accepts it; otherwise the method switches to Sys.ifaceAny and
	 * saves the new name and MAC with guardar. On any exception the MAC falls back to
	 * regedit.macAddr called with a fixed default.
	 */
	public void cargarMacAddr() {
		try {
			Log.d("#Scan macAddr...");
			boolean bSave = false;
			String sIface = regedit.ifaceAddr();
			String sMacAddr = regedit.macAddr();
			NetworkInterface iface = Sys.iface(sIface);
			if (Util.isNull(iface)) {
				Log.d("#iface is null");
				boolean valid = false;
				if (Util.isNotEmpty(sIface)) {
					Log.d("#sIface is Not Empty");
					valid = Sys.valid_macaddr(sIface, sMacAddr);
				}
				if (!valid) {
					Log.d("#no valid");
					iface = Sys.ifaceAny();
					bSave = true;
					sIface = iface.getName();
					sMacAddr = Sys.fMacAddr(iface);
				}
			} else {
				sIface = iface.getName();
				sMacAddr = Sys.fMacAddr(iface);
			}
			regedit.setIfaceAddr(sIface);
			regedit.setMacAddr(sMacAddr);
			Log.d("#Set iface=%s, macAddr=%s", regedit.ifaceAddr(), regedit.macAddr());
			if (bSave) {
				regedit.guardar();
			}
		} catch (Exception e) {
			Log.e(e);
			regedit.setMacAddr(regedit.macAddr("02:00:00:00:00:00"));
		}
	}
}
