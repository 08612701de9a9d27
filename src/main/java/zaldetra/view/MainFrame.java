/*
 * Main window of a tool that cuts PDF label pages into pieces and then exports or prints them. It
 * keeps a list of PdfTemplate entries and binds the selected one to a NodesModel of cuts and
 * images, which a PDPanelView draws over the rendered pages. Files come in three ways: the open
 * dialog, a drop onto the frame, and a folder watch service. The first two go through setFileAsync
 * and setFile, which choose a handler by extension: PDF directly, ZPL text converted to a
 * temporary PDF, ZIP unpacked first. Watched files go through watchFile, which renders into a
 * private panel, cuts, then deletes or renames the source. Every change to the nodes model or the
 * template list rewrites all templates and resets the watch paths through guardarPlantillas.
 */
package zaldetra.view;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Date;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.filechooser.FileNameExtensionFilter;

import juno.text.Formats;
import juno.util.Util;

import zaldetra.config.Conf;
import zaldetra.lang.Lang;
import zaldetra.lib.Archivo;
import zaldetra.lib.Log;
import zaldetra.lib.SwingUtil;
import zaldetra.lib.Sys;
import zaldetra.lib.Utils;
import zaldetra.lib.WatchFiles;
import zaldetra.lib.ZplViewer;
import zaldetra.lib.pdf.PdfFileDoc;
import zaldetra.lib.pdf.PdfPrintDoc;
import zaldetra.model.NodesModel;
import zaldetra.model.PdfCut;
import zaldetra.model.PdfImg;
import zaldetra.model.PdfTemplate;
import zaldetra.model.Regedit;
import zaldetra.swing.ArrastreYSuelte;
import zaldetra.swing.PDNodeView;
import zaldetra.swing.PDPanelView;
import zaldetra.swing.Toast;

/**
 * WatchFiles.Callback is implemented so that watchFiles.start(this) can hand each detected file to
 * watchFile and each service error to onFaild.
 */
public class MainFrame extends JFrame implements WatchFiles.Callback
{
    /**
     * Set in the constructor to the most recently built frame; it stays null until a MainFrame has
     * been constructed.
     */
    public static MainFrame instance;
    /**
     * Holds PdfTemplate objects in a raw model, so callers cast on read. The saved layoutIndex
     * preference is a position in this list, so reordering entries changes which template is
     * restored at startup.
     */
    DefaultListModel listModelTemplates = new DefaultListModel();
    
    /**
     * Java runs field initializers such as nodes, panelPdf, arrastrarArchivo, watchFiles and
     * layersListener before this body, even though they are declared further down, so they are
     * already set here. initComponents must run before the rest because it creates panelDiseno,
     * the lists and the progress bar used below.
     */
    public MainFrame()
    {
        // Assigned before any component exists, so code that reads instance during initComponents
        // already sees this frame.
        instance = this;
        initComponents();

        // Made transparent so the design tab's own background shows around the rendered pages.
        panelPdf.setOpaque(false);
        panelDiseno.add(panelPdf, BorderLayout.CENTER);
        
        listViewTemplates.setModel(listModelTemplates);
        
        // The listener is registered before the model reaches the panel, so from here on any add,
        // remove or change in nodes rewrites every template through guardarPlantillas.
        nodes.addListDataListener(layersListener);
        panelPdf.setModel(nodes);

        // The side lists use the NodesModel sub-models directly, so removing from nodes.cuts or
        // nodes.images updates the list with no extra call.
        listViewCuts.setModel(nodes.cuts);
        listViewImgs.setModel(nodes.images);

        // The whole frame accepts drops; a dropped file goes to arrastrarArchivo.dropFile.
        // enabledOpenButton later switches the target on or off.
        dropTarget = new DropTarget(this, arrastrarArchivo);
        // Hidden at start; mostrarProgrDialog and ocultarProgrDialog toggle it around each
        // RunProgress task.
        progressBar.setVisible(false);
        
        // The ZPL viewer menu item is shown only when Log.isDebug() returns true.
        menuZplViewer.setVisible(Log.isDebug());
        // Replaces the icon set from the class resources in initComponents with the one
        // Lang.getIcon provides.
        lblArrastreArchivo.setIcon(Lang.getIcon("main_arrastre.png"));
    }
    
    /**
     * Carries the cuts and images of whichever template setTemplateSelected passes to setTemplate.
     * With no template selected it is bound to a fresh empty PdfTemplate instead of null.
     */
    NodesModel nodes = new NodesModel();
    /**
     * Created in the constructor. Kept as a field so enabledOpenButton can turn drops on and off.
     */
    DropTarget dropTarget;

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        buttonGroup1 = new javax.swing.ButtonGroup();
        popupMenuCuts = new javax.swing.JPopupMenu();
        menuItemEditCut = new javax.swing.JMenuItem();
        menuItemDeleteCut = new javax.swing.JMenuItem();
        menuItemDuplicateCutDown = new javax.swing.JMenuItem();
        popupMenuImgs = new javax.swing.JPopupMenu();
        menuItemEditImg = new javax.swing.JMenuItem();
        menuItemDeleteImg = new javax.swing.JMenuItem();
        menuItemGraphicsImg = new javax.swing.JMenuItem();
        rootPanel = new javax.swing.JPanel();
        container = new javax.swing.JSplitPane();
        panelIzquierdo = new javax.swing.JPanel();
        lblExtractor = new javax.swing.JLabel();
        lblNomDiseno = new javax.swing.JLabel();
        btnDelPlantilla = new javax.swing.JButton();
        btnAddPlantilla = new javax.swing.JButton();
        bttEditPlantilla = new javax.swing.JButton();
        progressBar = new javax.swing.JProgressBar();
        jScrollPane1 = new javax.swing.JScrollPane();
        listViewTemplates = new javax.swing.JList<>();
        tabPaneUtils = new javax.swing.JTabbedPane();
        panelWatch = new javax.swing.JPanel();
        btnStop = new javax.swing.JButton();
        btnStart = new javax.swing.JButton();
        scrollPaneLog = new javax.swing.JScrollPane();
        txtLog = new javax.swing.JTextArea();
        panelCuts = new javax.swing.JScrollPane();
        listViewCuts = new javax.swing.JList<>();
        panelImgs = new javax.swing.JScrollPane();
        listViewImgs = new javax.swing.JList<>();
        tabPanel = new javax.swing.JTabbedPane();
        panelCut = new javax.swing.JPanel();
        lblAdmArchivos = new javax.swing.JLabel();
        lblArrastreArchivo = new javax.swing.JLabel();
        rbtnExportar = new javax.swing.JRadioButton();
        rbtnImprimir = new javax.swing.JRadioButton();
        lblAccion = new javax.swing.JLabel();
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        panelDiseno = new javax.swing.JPanel();
        jMenuBar1 = new javax.swing.JMenuBar();
        menuFile = new javax.swing.JMenu();
        menuItemOpenFile = new javax.swing.JMenuItem();
        jSeparator1 = new javax.swing.JPopupMenu.Separator();
        menuItemSettingsExport = new javax.swing.JMenuItem();
        menuItemSettingsImport = new javax.swing.JMenuItem();
        jSeparator2 = new javax.swing.JPopupMenu.Separator();
        menuZplViewer = new javax.swing.JMenuItem();
        menuItemExit = new javax.swing.JMenuItem();
        menuImprimir = new javax.swing.JMenu();
        menuItemToPrint = new javax.swing.JMenuItem();
        menuHelp = new javax.swing.JMenu();
        menuItemTutorial = new javax.swing.JMenuItem();
        menuItemAbout = new javax.swing.JMenuItem();

        menuItemEditCut.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zaldetra/img/edit_16.png"))); // NOI18N
        // Every label text comes from this bundle. ResourceBundle throws MissingResourceException
        // if a key is absent, so renaming a key in the bundle breaks frame construction.
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("zaldetra/lang/string"); // NOI18N
        menuItemEditCut.setText(bundle.getString("MainFrame.menuItemEditCut.text")); // NOI18N
        menuItemEditCut.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemEditCutActionPerformed(evt);
            }
        });
        popupMenuCuts.add(menuItemEditCut);

        menuItemDeleteCut.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zaldetra/img/del_16.png"))); // NOI18N
        menuItemDeleteCut.setText(bundle.getString("MainFrame.menuItemDeleteCut.text")); // NOI18N
        menuItemDeleteCut.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemDeleteCutActionPerformed(evt);
            }
        });
        popupMenuCuts.add(menuItemDeleteCut);

        menuItemDuplicateCutDown.setText(bundle.getString("MainFrame.menuItemDuplicateCutDown.text")); // NOI18N
        menuItemDuplicateCutDown.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemDuplicateCutDownActionPerformed(evt);
            }
        });
        popupMenuCuts.add(menuItemDuplicateCutDown);

        menuItemEditImg.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zaldetra/img/edit_16.png"))); // NOI18N
        menuItemEditImg.setText(bundle.getString("MainFrame.menuItemEditImg.text")); // NOI18N
        menuItemEditImg.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemEditImgActionPerformed(evt);
            }
        });
        popupMenuImgs.add(menuItemEditImg);

        menuItemDeleteImg.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zaldetra/img/del_16.png"))); // NOI18N
        menuItemDeleteImg.setText(bundle.getString("MainFrame.menuItemDeleteImg.text")); // NOI18N
        menuItemDeleteImg.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemDeleteImgActionPerformed(evt);
            }
        });
        popupMenuImgs.add(menuItemDeleteImg);

        menuItemGraphicsImg.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zaldetra/img/icon_settings_16.png"))); // NOI18N
        menuItemGraphicsImg.setText(bundle.getString("MainFrame.menuItemGraphicsImg.text")); // NOI18N
        menuItemGraphicsImg.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemGraphicsImgActionPerformed(evt);
            }
        });
        popupMenuImgs.add(menuItemGraphicsImg);

        // The windowClosing handler runs before the exit, so preferences are saved and the cache
        // is cleared when the window's close button is used.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle(bundle.getString("MainFrame.title")); // NOI18N
        // getIconImage is overridden further down, so this call installs the image loaded by that
        // override.
        setIconImage(getIconImage());
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
            public void windowOpened(java.awt.event.WindowEvent evt) {
                formWindowOpened(evt);
            }
        });
        // A CardLayout holding a single card, rootPanel under the name "card2".
        getContentPane().setLayout(new java.awt.CardLayout());

        rootPanel.setLayout(new java.awt.BorderLayout());

        // The left panel with templates and utility tabs starts 310 pixels wide; the one-touch
        // arrows let the user collapse either side.
        container.setDividerLocation(310);
        container.setOneTouchExpandable(true);

        lblExtractor.setFont(new java.awt.Font("Arial", 1, 14)); // NOI18N
        lblExtractor.setText(bundle.getString("MainFrame.lblExtractor.text")); // NOI18N

        lblNomDiseno.setText(bundle.getString("MainFrame.lblNomDiseno.text")); // NOI18N

        btnDelPlantilla.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zaldetra/img/del_16.png"))); // NOI18N
        btnDelPlantilla.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnDelPlantillaActionPerformed(evt);
            }
        });

        btnAddPlantilla.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zaldetra/img/add_16.png"))); // NOI18N
        btnAddPlantilla.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnAddPlantillaActionPerformed(evt);
            }
        });

        bttEditPlantilla.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zaldetra/img/edit_16.png"))); // NOI18N
        bttEditPlantilla.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                bttEditPlantillaActionPerformed(evt);
            }
        });

        // Indeterminate, so long tasks only show or hide the bar and never report progress values.
        progressBar.setIndeterminate(true);

        listViewTemplates.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
            public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
                listViewTemplatesValueChanged(evt);
            }
        });
        jScrollPane1.setViewportView(listViewTemplates);

        btnStop.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zaldetra/img/stop_24.png"))); // NOI18N
        btnStop.setToolTipText(bundle.getString("MainFrame.btnStop.toolTipText")); // NOI18N
        // Stop starts disabled because the watch service is not running; start and stop switch the
        // two buttons in opposite directions.
        btnStop.setEnabled(false);
        btnStop.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnStopActionPerformed(evt);
            }
        });

        btnStart.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zaldetra/img/play_24.png"))); // NOI18N
        btnStart.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnStartActionPerformed(evt);
            }
        });

        txtLog.setColumns(20);
        txtLog.setRows(5);
        txtLog.setText(bundle.getString("MainFrame.txtLog.text")); // NOI18N
        scrollPaneLog.setViewportView(txtLog);

        javax.swing.GroupLayout panelWatchLayout = new javax.swing.GroupLayout(panelWatch);
        panelWatch.setLayout(panelWatchLayout);
        panelWatchLayout.setHorizontalGroup(
            panelWatchLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(panelWatchLayout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addGroup(panelWatchLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(scrollPaneLog, javax.swing.GroupLayout.DEFAULT_SIZE, 189, Short.MAX_VALUE)
                    .addGroup(panelWatchLayout.createSequentialGroup()
                        .addComponent(btnStop)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(btnStart)
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addGap(0, 0, 0))
        );
        panelWatchLayout.setVerticalGroup(
            panelWatchLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(panelWatchLayout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addComponent(scrollPaneLog, javax.swing.GroupLayout.DEFAULT_SIZE, 252, Short.MAX_VALUE)
                .addGap(18, 18, 18)
                .addGroup(panelWatchLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(btnStart)
                    .addComponent(btnStop))
                .addGap(0, 0, 0))
        );

        // Tab order in tabPaneUtils is watch panel, cuts list, images list. tabPanelStateChanged
        // selects tabs by component, so reordering them does not break it.
        tabPaneUtils.addTab(bundle.getString("MainFrame.panelWatch.TabConstraints.tabTitle"), panelWatch); // NOI18N

        listViewCuts.setBackground(new java.awt.Color(238, 238, 238));
        // The popup opens on right click. The mousePressed handler first selects the row under the
        // pointer, so menu actions that read the selected index act on that row.
        listViewCuts.setComponentPopupMenu(popupMenuCuts);
        listViewCuts.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                listViewCutsMouseClicked(evt);
            }
            public void mousePressed(java.awt.event.MouseEvent evt) {
                listViewCutsMousePressed(evt);
            }
        });
        panelCuts.setViewportView(listViewCuts);

        tabPaneUtils.addTab(bundle.getString("MainFrame.panelCuts.TabConstraints.tabTitle"), new javax.swing.ImageIcon(getClass().getResource("/zaldetra/img/cut_16.png")), panelCuts); // NOI18N

        listViewImgs.setBackground(new java.awt.Color(238, 238, 238));
        // Same pattern as the cuts list: mousePressed selects the row before the popup opens.
        listViewImgs.setComponentPopupMenu(popupMenuImgs);
        listViewImgs.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                listViewImgsMouseClicked(evt);
            }
            public void mousePressed(java.awt.event.MouseEvent evt) {
                listViewImgsMousePressed(evt);
            }
        });
        panelImgs.setViewportView(listViewImgs);

        tabPaneUtils.addTab(bundle.getString("MainFrame.panelImgs.TabConstraints.tabTitle"), new javax.swing.ImageIcon(getClass().getResource("/zaldetra/img/image_16.png")), panelImgs); // NOI18N

        javax.swing.GroupLayout panelIzquierdoLayout = new javax.swing.GroupLayout(panelIzquierdo);
        panelIzquierdo.setLayout(panelIzquierdoLayout);
        panelIzquierdoLayout.setHorizontalGroup(
            panelIzquierdoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(panelIzquierdoLayout.createSequentialGroup()
                .addGroup(panelIzquierdoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(panelIzquierdoLayout.createSequentialGroup()
                        .addGap(12, 12, 12)
                        .addGroup(panelIzquierdoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(panelIzquierdoLayout.createSequentialGroup()
                                .addComponent(lblNomDiseno, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(bttEditPlantilla, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addGap(2, 2, 2)
                                .addComponent(btnDelPlantilla, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addGap(2, 2, 2)
                                .addComponent(btnAddPlantilla, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE))
                            .addComponent(lblExtractor, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(progressBar, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                    .addGroup(panelIzquierdoLayout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE))
                    .addGroup(panelIzquierdoLayout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(tabPaneUtils, javax.swing.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)))
                .addGap(8, 8, 8))
        );
        panelIzquierdoLayout.setVerticalGroup(
            panelIzquierdoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(panelIzquierdoLayout.createSequentialGroup()
                .addGap(12, 12, 12)
                .addComponent(lblExtractor)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(panelIzquierdoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                    .addComponent(bttEditPlantilla)
                    .addComponent(btnDelPlantilla)
                    .addComponent(btnAddPlantilla)
                    .addComponent(lblNomDiseno))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 234, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(tabPaneUtils)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(progressBar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(12, 12, 12))
        );

        container.setLeftComponent(panelIzquierdo);

        // Switching the right-hand tab also switches the left utility tab; see
        // tabPanelStateChanged.
        tabPanel.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                tabPanelStateChanged(evt);
            }
        });

        panelCut.setBackground(java.awt.Color.white);

        lblAdmArchivos.setFont(new java.awt.Font("Arial", 1, 18)); // NOI18N
        lblAdmArchivos.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lblAdmArchivos.setText(bundle.getString("MainFrame.lblAdmArchivos.text")); // NOI18N

        lblArrastreArchivo.setFont(new java.awt.Font("Segoe UI", 0, 12)); // NOI18N
        lblArrastreArchivo.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lblArrastreArchivo.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zaldetra/img/main_arrastre.png"))); // NOI18N
        lblArrastreArchivo.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        lblArrastreArchivo.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        lblArrastreArchivo.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        lblArrastreArchivo.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                lblArrastreArchivoMouseClicked(evt);
            }
        });

        // Export and print share one ButtonGroup, so only one can be selected. procesarCorte
        // checks them in that order.
        buttonGroup1.add(rbtnExportar);
        rbtnExportar.setText(bundle.getString("MainFrame.rbtnExportar.text")); // NOI18N

        buttonGroup1.add(rbtnImprimir);
        // Print is the default until windowOpened restores the saved choice.
        rbtnImprimir.setSelected(true);
        rbtnImprimir.setText(bundle.getString("MainFrame.rbtnImprimir.text")); // NOI18N

        lblAccion.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        lblAccion.setText(bundle.getString("MainFrame.lblAccion.text")); // NOI18N

        jLabel1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zaldetra/img/pdf-file-32.png"))); // NOI18N
        jLabel1.setText(bundle.getString("MainFrame.jLabel1.text")); // NOI18N

        jLabel2.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zaldetra/img/printer_32.png"))); // NOI18N

        javax.swing.GroupLayout panelCutLayout = new javax.swing.GroupLayout(panelCut);
        panelCut.setLayout(panelCutLayout);
        panelCutLayout.setHorizontalGroup(
            panelCutLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(panelCutLayout.createSequentialGroup()
                .addGroup(panelCutLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(panelCutLayout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(panelCutLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(lblAdmArchivos, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addGroup(panelCutLayout.createSequentialGroup()
                                .addGap(10, 10, 10)
                                .addGroup(panelCutLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addGroup(panelCutLayout.createSequentialGroup()
                                        .addComponent(jLabel2)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addComponent(rbtnImprimir))
                                    .addGroup(panelCutLayout.createSequentialGroup()
                                        .addComponent(jLabel1)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addComponent(rbtnExportar))
                                    .addComponent(lblAccion))
                                .addGap(0, 0, Short.MAX_VALUE))))
                    .addGroup(panelCutLayout.createSequentialGroup()
                        .addGap(76, 76, 76)
                        .addComponent(lblArrastreArchivo, javax.swing.GroupLayout.DEFAULT_SIZE, 573, Short.MAX_VALUE)))
                .addContainerGap())
        );
        panelCutLayout.setVerticalGroup(
            panelCutLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(panelCutLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(lblAdmArchivos)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(lblAccion)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelCutLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                    .addComponent(rbtnExportar)
                    .addComponent(jLabel1))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelCutLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                    .addComponent(rbtnImprimir)
                    .addComponent(jLabel2))
                .addGap(24, 24, 24)
                .addComponent(lblArrastreArchivo)
                .addContainerGap(244, Short.MAX_VALUE))
        );

        // panelCut becomes tab index 0 and panelDiseno index 1. esCorte, abrirDiseno and
        // tabPanelStateChanged all depend on these indexes.
        tabPanel.addTab(bundle.getString("MainFrame.panelCut.TabConstraints.tabTitle"), new javax.swing.ImageIcon(getClass().getResource("/zaldetra/img/cut_16_2.png")), panelCut); // NOI18N

        panelDiseno.setLayout(new java.awt.BorderLayout());

        tabPanel.addTab(bundle.getString("MainFrame.panelDiseno.TabConstraints.tabTitle"), new javax.swing.ImageIcon(getClass().getResource("/zaldetra/img/eye_16.png")), panelDiseno); // NOI18N

        container.setRightComponent(tabPanel);

        rootPanel.add(container, java.awt.BorderLayout.CENTER);

        getContentPane().add(rootPanel, "card2");

        jMenuBar1.setBackground(java.awt.Color.black);
        jMenuBar1.setForeground(java.awt.Color.white);

        menuFile.setText(bundle.getString("MainFrame.menuFile.text")); // NOI18N

        menuItemOpenFile.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_O, java.awt.event.InputEvent.CTRL_DOWN_MASK));
        menuItemOpenFile.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zaldetra/img/open_file-24.png"))); // NOI18N
        menuItemOpenFile.setText(bundle.getString("MainFrame.menuItemOpenFile.text")); // NOI18N
        menuItemOpenFile.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemOpenFileActionPerformed(evt);
            }
        });
        menuFile.add(menuItemOpenFile);
        menuFile.add(jSeparator1);

        menuItemSettingsExport.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_E, java.awt.event.InputEvent.CTRL_DOWN_MASK));
        menuItemSettingsExport.setText(bundle.getString("MainFrame.menuItemSettingsExport.text")); // NOI18N
        menuItemSettingsExport.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemSettingsExportActionPerformed(evt);
            }
        });
        menuFile.add(menuItemSettingsExport);

        menuItemSettingsImport.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_I, java.awt.event.InputEvent.CTRL_DOWN_MASK));
        menuItemSettingsImport.setText(bundle.getString("MainFrame.menuItemSettingsImport.text")); // NOI18N
        menuItemSettingsImport.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemSettingsImportActionPerformed(evt);
            }
        });
        menuFile.add(menuItemSettingsImport);
        menuFile.add(jSeparator2);

        menuZplViewer.setText(bundle.getString("MainFrame.menuZplViewer.text")); // NOI18N
        menuZplViewer.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuZplViewerActionPerformed(evt);
            }
        });
        menuFile.add(menuZplViewer);

        menuItemExit.setText(bundle.getString("MainFrame.menuItemExit.text")); // NOI18N
        menuItemExit.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemExitActionPerformed(evt);
            }
        });
        menuFile.add(menuItemExit);

        jMenuBar1.add(menuFile);

        menuImprimir.setText(bundle.getString("MainFrame.menuImprimir.text")); // NOI18N

        menuItemToPrint.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_P, java.awt.event.InputEvent.CTRL_DOWN_MASK));
        menuItemToPrint.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zaldetra/img/printer_24.png"))); // NOI18N
        menuItemToPrint.setText(bundle.getString("MainFrame.menuItemToPrint.text")); // NOI18N
        menuItemToPrint.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemToPrintActionPerformed(evt);
            }
        });
        menuImprimir.add(menuItemToPrint);

        jMenuBar1.add(menuImprimir);

        menuHelp.setText(bundle.getString("MainFrame.menuHelp.text")); // NOI18N

        menuItemTutorial.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zaldetra/img/world_24.png"))); // NOI18N
        menuItemTutorial.setText(bundle.getString("MainFrame.menuItemTutorial.text")); // NOI18N
        menuItemTutorial.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemTutorialActionPerformed(evt);
            }
        });
        menuHelp.add(menuItemTutorial);

        // F1 with no modifier opens the about box.
        menuItemAbout.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F1, 0));
        menuItemAbout.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zaldetra/img/about_24.png"))); // NOI18N
        menuItemAbout.setText(bundle.getString("MainFrame.menuItemAbout.text")); // NOI18N
        menuItemAbout.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemAboutActionPerformed(evt);
            }
        });
        menuHelp.add(menuItemAbout);

        jMenuBar1.add(menuHelp);

        setJMenuBar(jMenuBar1);

        // The initial size is 998 by 762 pixels; a null argument centres the window on the screen.
        setSize(new java.awt.Dimension(998, 762));
        setLocationRelativeTo(null);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Loads the icon through the system class loader from the classpath. Both the taskbar icon and
     * setIconImage in initComponents use this.
     */
    @Override
    public Image getIconImage()
    {
        return Toolkit.getDefaultToolkit().getImage(ClassLoader.getSystemResource("zaldetra/img/pdf_64.png"));
    }
    
    /**
     * The work is queued with invokeLater, so it runs after the window-opened event has finished
     * dispatching. It restores the saved state first. If the restored template already has cuts,
     * it then offers to start the watch service.
     */
    private void formWindowOpened(java.awt.event.WindowEvent evt)//GEN-FIRST:event_formWindowOpened
    {//GEN-HEADEREND:event_formWindowOpened
        SwingUtilities.invokeLater(() ->
        {
            windowOpened();
            PdfTemplate mTemplate = getTemplateSelected();
            if (mTemplate != null && !mTemplate.cuts.isEmpty())
            {
                startAsk();
            }
        });
    }//GEN-LAST:event_formWindowOpened

    /**
     * Order matters here. Templates must be loaded before the saved index is selected, and
     * noHayPlantillas runs after selection so its check of nodes.cuts sees the restored template.
     * The design tab is selected last whatever noHayPlantillas chose.
     */
    public void windowOpened()
    {
        Log.d("Main.windowOpened()");
        
        Regedit prefe = Regedit.get();

        // The buttons are grouped and print is set last, so if both saved flags are true the print
        // button ends up selected.
        rbtnExportar.setSelected(prefe.accionExportar);
        rbtnImprimir.setSelected(prefe.accionImprimir);
        
        cargarPlantillas();
        // An index saved from a longer list, for example 3 when only 2 templates remain, falls
        // back to no selection in seleccionaPlantilla.
        seleccionaPlantilla(prefe.layoutIndex);
        noHayPlantillas();

        tabPanel.setSelectedComponent(panelDiseno);
    }

    /**
     * Runs when the window's close button or the Exit item is used. It closes every template's
     * PDF, saves the action choice and the selected index (-1 when nothing is selected), then
     * deletes the files in the cache folder.
     */
    private void formWindowClosing(java.awt.event.WindowEvent evt)//GEN-FIRST:event_formWindowClosing
    {//GEN-HEADEREND:event_formWindowClosing
        Log.d("Main.windowClosing()");

        cerrarPdfs();

        Regedit prefe = Regedit.get();
        prefe.accionExportar = rbtnExportar.isSelected();
        prefe.accionImprimir = rbtnImprimir.isSelected();
        prefe.layoutIndex = listViewTemplates.getSelectedIndex();
        prefe.guardar();

        Archivo.borrar(Conf.PATH_CACHE.listFiles());
    }//GEN-LAST:event_formWindowClosing

    /**
     * Does nothing when no template is selected, because deleteTemplate returns early on null.
     */
    private void btnDelPlantillaActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_btnDelPlantillaActionPerformed
    {//GEN-HEADEREND:event_btnDelPlantillaActionPerformed
        deleteTemplate(getTemplateSelected());
    }//GEN-LAST:event_btnDelPlantillaActionPerformed

    private void btnAddPlantillaActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_btnAddPlantillaActionPerformed
    {//GEN-HEADEREND:event_btnAddPlantillaActionPerformed
        newTemplate();
    }//GEN-LAST:event_btnAddPlantillaActionPerformed

    /**
     * editTemplate returns early on null, so the button is harmless with no selection.
     */
    private void bttEditPlantillaActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_bttEditPlantillaActionPerformed
    {//GEN-HEADEREND:event_bttEditPlantillaActionPerformed
        editTemplate(getTemplateSelected());
    }//GEN-LAST:event_bttEditPlantillaActionPerformed

    /**
     * Keeps the left utility tabs in step with the right tab. The cut tab (index 0) shows the
     * watch panel, the design tab (index 1) shows the cuts list, and any other index leaves the
     * utility tabs alone.
     */
    private void tabPanelStateChanged(javax.swing.event.ChangeEvent evt)//GEN-FIRST:event_tabPanelStateChanged
    {//GEN-HEADEREND:event_tabPanelStateChanged
        
        switch (tabPanel.getSelectedIndex())
        {
            case 0: tabPaneUtils.setSelectedComponent(panelWatch); break;
            case 1: tabPaneUtils.setSelectedComponent(panelCuts); break;
        }
    }//GEN-LAST:event_tabPanelStateChanged

    /**
     * Clicking the drop label acts as the Open menu item. doClick on a disabled item fires no
     * action, so the label follows enabledOpenButton.
     */
    private void lblArrastreArchivoMouseClicked(java.awt.event.MouseEvent evt)//GEN-FIRST:event_lblArrastreArchivoMouseClicked
    {//GEN-HEADEREND:event_lblArrastreArchivoMouseClicked
        menuItemOpenFile.doClick();
    }//GEN-LAST:event_lblArrastreArchivoMouseClicked

    private void menuItemSettingsExportActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_menuItemSettingsExportActionPerformed
    {//GEN-HEADEREND:event_menuItemSettingsExportActionPerformed
        // The export dialog is modal and this frame is its owner; no result is read back here.
        ExportPlantillaDialog dialog = new ExportPlantillaDialog(this, true);
        dialog.showDialog(this);
    }//GEN-LAST:event_menuItemSettingsExportActionPerformed

    /**
     * The template list is reloaded from storage only when the import dialog reports success, so a
     * cancelled import leaves the current list untouched.
     */
    private void menuItemSettingsImportActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_menuItemSettingsImportActionPerformed
    {//GEN-HEADEREND:event_menuItemSettingsImportActionPerformed
        ImportPlantillaDialog dialog = new ImportPlantillaDialog(this, true);
        if (dialog.showDialog(this))
        {
            cargarPlantillas();
        }
    }//GEN-LAST:event_menuItemSettingsImportActionPerformed

    private void menuZplViewerActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_menuZplViewerActionPerformed
    {//GEN-HEADEREND:event_menuZplViewerActionPerformed
        ZplViewerDialog dialog = new ZplViewerDialog(this, true);
        dialog.showDialog(this);
    }//GEN-LAST:event_menuZplViewerActionPerformed

    /**
     * Adjusting events are skipped so each selection is handled once. Index -1, seen when the
     * selection is cleared, is ignored, so clearing does not reset the page view or the nodes
     * binding.
     */
    private void listViewTemplatesValueChanged(javax.swing.event.ListSelectionEvent evt)//GEN-FIRST:event_listViewTemplatesValueChanged
    {//GEN-HEADEREND:event_listViewTemplatesValueChanged
        if (evt.getValueIsAdjusting()) return;
        int index = listViewTemplates.getSelectedIndex();
        if (index != -1)
        {
            setTemplateSelected(getTemplateSelected());
        }
    }//GEN-LAST:event_listViewTemplatesValueChanged

    /**
     * Removes from the same model the cuts list displays, so the row disappears at once.
     * clearSelection drops the now stale index.
     */
    private void menuItemDeleteCutActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_menuItemDeleteCutActionPerformed
    {//GEN-HEADEREND:event_menuItemDeleteCutActionPerformed
        int index = listViewCuts.getSelectedIndex();
        if (index != -1) nodes.cuts.remove(index);
        listViewCuts.clearSelection();
    }//GEN-LAST:event_menuItemDeleteCutActionPerformed

    /**
     * stopAsk asks for confirmation before stopping the watch service.
     */
    private void btnStopActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_btnStopActionPerformed
    {//GEN-HEADEREND:event_btnStopActionPerformed
        stopAsk();
    }//GEN-LAST:event_btnStopActionPerformed

    /**
     * startAsk asks for confirmation before starting the watch service.
     */
    private void btnStartActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_btnStartActionPerformed
    {//GEN-HEADEREND:event_btnStartActionPerformed
        startAsk();
    }//GEN-LAST:event_btnStartActionPerformed

    /**
     * Edits the selected cut in NodeDialog; a cleared selection (-1) does nothing.
     */
    private void menuItemEditCutActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_menuItemEditCutActionPerformed
    {//GEN-HEADEREND:event_menuItemEditCutActionPerformed
        int index = listViewCuts.getSelectedIndex();
        if (index != -1)
        {
            editNode(nodes.cuts.get(index));
        }
    }//GEN-LAST:event_menuItemEditCutActionPerformed

    private void menuItemAboutActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_menuItemAboutActionPerformed
    {//GEN-HEADEREND:event_menuItemAboutActionPerformed
        AcercaDeDialog.mostrarAcercaDe();
    }//GEN-LAST:event_menuItemAboutActionPerformed

    private void menuItemTutorialActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_menuItemTutorialActionPerformed
    {//GEN-HEADEREND:event_menuItemTutorialActionPerformed
        // Opens the online tutorial page through Sys.openUrl.
        Sys.openUrl("https://vendor.example/tutorial");
    }//GEN-LAST:event_menuItemTutorialActionPerformed

    private void menuItemExitActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_menuItemExitActionPerformed
    {//GEN-HEADEREND:event_menuItemExitActionPerformed
        formWindowClosing(null);
        System.exit(0);
    }//GEN-LAST:event_menuItemExitActionPerformed

    /**
     * Runs the cut for the selected template. Whether it exports or prints depends on the radio
     * buttons read in procesarCorte.
     */
    private void menuItemToPrintActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_menuItemToPrintActionPerformed
    {//GEN-HEADEREND:event_menuItemToPrintActionPerformed
        procesarCorteAsync(getTemplateSelected());
    }//GEN-LAST:event_menuItemToPrintActionPerformed

    private void menuItemOpenFileActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_menuItemOpenFileActionPerformed
    {//GEN-HEADEREND:event_menuItemOpenFileActionPerformed
        examinarPdf();
    }//GEN-LAST:event_menuItemOpenFileActionPerformed

    /**
     * Selects the row under the pointer on press, before click or popup handling, and asks
     * panelPdf to focus the same cut so the list and the page view stay in step.
     */
    private void listViewCutsMousePressed(java.awt.event.MouseEvent evt)//GEN-FIRST:event_listViewCutsMousePressed
    {//GEN-HEADEREND:event_listViewCutsMousePressed
        int currentRow = listViewCuts.locationToIndex(evt.getPoint());
        listViewCuts.setSelectedIndex(currentRow);
        panelPdf.requestFocusCut(currentRow);
    }//GEN-LAST:event_listViewCutsMousePressed

    /**
     * A double click edits the cut selected by the earlier mousePressed.
     */
    private void listViewCutsMouseClicked(java.awt.event.MouseEvent evt)//GEN-FIRST:event_listViewCutsMouseClicked
    {//GEN-HEADEREND:event_listViewCutsMouseClicked
        if (evt.getClickCount() == 2)
        {
            int index = listViewCuts.getSelectedIndex();
            if (index != -1)
            {
                editNode(nodes.cuts.get(index));
            }
        }
    }//GEN-LAST:event_listViewCutsMouseClicked

    /**
     * A double click edits the image selected by the earlier mousePressed.
     */
    private void listViewImgsMouseClicked(java.awt.event.MouseEvent evt)//GEN-FIRST:event_listViewImgsMouseClicked
    {//GEN-HEADEREND:event_listViewImgsMouseClicked
        if (evt.getClickCount() == 2)
        {
            int index = listViewImgs.getSelectedIndex();
            if (index != -1)
            {
                editNode(nodes.images.get(index));
            }
        }
    }//GEN-LAST:event_listViewImgsMouseClicked

    /**
     * Mirrors listViewCutsMousePressed for images and focuses the image at that row in the panel.
     */
    private void listViewImgsMousePressed(java.awt.event.MouseEvent evt)//GEN-FIRST:event_listViewImgsMousePressed
    {//GEN-HEADEREND:event_listViewImgsMousePressed
        int currentRow = listViewImgs.locationToIndex(evt.getPoint());
        listViewImgs.setSelectedIndex(currentRow);
        panelPdf.requestFocusImg(currentRow);
    }//GEN-LAST:event_listViewImgsMousePressed

    private void menuItemEditImgActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_menuItemEditImgActionPerformed
    {//GEN-HEADEREND:event_menuItemEditImgActionPerformed
        int index = listViewImgs.getSelectedIndex();
        if (index != -1)
        {
            editNode(nodes.images.get(index));
        }
    }//GEN-LAST:event_menuItemEditImgActionPerformed

    /**
     * Removes from the model the images list displays, then clears the stale selection.
     */
    private void menuItemDeleteImgActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_menuItemDeleteImgActionPerformed
    {//GEN-HEADEREND:event_menuItemDeleteImgActionPerformed
        int index = listViewImgs.getSelectedIndex();
        if (index != -1) nodes.images.remove(index);
        listViewImgs.clearSelection();
    }//GEN-LAST:event_menuItemDeleteImgActionPerformed

    /**
     * The copy is made by panelPdf.duplicateCutDown from the selected cut; a cleared selection
     * (-1) does nothing.
     */
    private void menuItemDuplicateCutDownActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_menuItemDuplicateCutDownActionPerformed
    {//GEN-HEADEREND:event_menuItemDuplicateCutDownActionPerformed
        int index = listViewCuts.getSelectedIndex();
        if (index != -1)
        {
            panelPdf.duplicateCutDown(nodes.cuts.get(index));
        }
    }//GEN-LAST:event_menuItemDuplicateCutDownActionPerformed

    /**
     * Opens the image settings dialog (editImg), unlike Edit, which opens the general NodeDialog.
     */
    private void menuItemGraphicsImgActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_menuItemGraphicsImgActionPerformed
    {//GEN-HEADEREND:event_menuItemGraphicsImgActionPerformed
        int index = listViewImgs.getSelectedIndex();
        if (index != -1)
        {
            editImg(nodes.images.get(index));
        }
    }//GEN-LAST:event_menuItemGraphicsImgActionPerformed

    /**
     * A dropped file takes the same path as a file chosen in the open dialog, so supported
     * extensions and errors are handled identically.
     */
    private ArrastreYSuelte arrastrarArchivo = new ArrastreYSuelte()
    {
        @Override
        public void dropFile(File file)
        {
            setFileAsync(file);
        }
    };

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton btnAddPlantilla;
    private JButton btnDelPlantilla;
    private JButton btnStart;
    private JButton btnStop;
    private JButton bttEditPlantilla;
    private ButtonGroup buttonGroup1;
    private JSplitPane container;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JMenuBar jMenuBar1;
    private JScrollPane jScrollPane1;
    private JPopupMenu.Separator jSeparator1;
    private JPopupMenu.Separator jSeparator2;
    private JLabel lblAccion;
    private JLabel lblAdmArchivos;
    private JLabel lblArrastreArchivo;
    private JLabel lblExtractor;
    private JLabel lblNomDiseno;
    /**
     * Public so code outside this class can reach the node lists and the progress bar.
     */
    public JList listViewCuts;
    public JList listViewImgs;
    private JList listViewTemplates;
    private JMenu menuFile;
    private JMenu menuHelp;
    private JMenu menuImprimir;
    private JMenuItem menuItemAbout;
    private JMenuItem menuItemDeleteCut;
    private JMenuItem menuItemDeleteImg;
    private JMenuItem menuItemDuplicateCutDown;
    private JMenuItem menuItemEditCut;
    private JMenuItem menuItemEditImg;
    private JMenuItem menuItemExit;
    private JMenuItem menuItemGraphicsImg;
    private JMenuItem menuItemOpenFile;
    private JMenuItem menuItemSettingsExport;
    private JMenuItem menuItemSettingsImport;
    private JMenuItem menuItemToPrint;
    private JMenuItem menuItemTutorial;
    private JMenuItem menuZplViewer;
    public JPanel panelCut;
    private JScrollPane panelCuts;
    private JPanel panelDiseno;
    private JScrollPane panelImgs;
    private JPanel panelIzquierdo;
    private JPanel panelWatch;
    private JPopupMenu popupMenuCuts;
    private JPopupMenu popupMenuImgs;
    public JProgressBar progressBar;
    public JRadioButton rbtnExportar;
    public JRadioButton rbtnImprimir;
    private JPanel rootPanel;
    private JScrollPane scrollPaneLog;
    private JTabbedPane tabPaneUtils;
    public JTabbedPane tabPanel;
    private JTextArea txtLog;
    // End of variables declaration//GEN-END:variables

    public static void main(String args[])
    {

        // The frame is built and shown on the event dispatch thread, as Swing requires.
        EventQueue.invokeLater(new Runnable()
        {
            public void run()
            {
                new MainFrame().setVisible(true);
            }
        });
    }
    
    /**
     * Routes the panel's own open and print buttons to the same handlers as the menu items. Its
     * popup hooks select the clicked node in the side list first, because the popup actions read
     * the list's selected index.
     */
    private PDPanelView panelPdf = new PDPanelView()
    {
        @Override
        public void openFileActionPerformed(ActionEvent evt)
        {
            menuItemOpenFileActionPerformed(evt);
        }

        @Override
        public void toPrintActionPerformed(ActionEvent evt)
        {
            menuItemToPrintActionPerformed(evt);
        }

        @Override
        public void openMenu(Point location, PdfCut cut)
        {
            // Selecting and scrolling to the cut makes menuItemEditCut, Delete and Duplicate act
            // on this cut rather than on an older selection.
            listViewCuts.setSelectedValue(cut, true);
            popupMenuCuts.setInvoker(panelPdf);
            // JPopupMenu.setLocation takes screen coordinates, so the panel must pass the location
            // in screen space.
            popupMenuCuts.setLocation(location);
            popupMenuCuts.setVisible(true);
        }

        @Override
        public void openMenu(Point location, PdfImg img)
        {
            // Same as the cut menu: the image is selected first so the image popup actions find it
            // by index.
            listViewImgs.setSelectedValue(img, true);
            popupMenuImgs.setInvoker(panelPdf);
            popupMenuImgs.setLocation(location);
            popupMenuImgs.setVisible(true);
        }
    };

    /**
     * The chooser starts at the selected template's rutaArchivo. The filter lists pdf, zip and
     * txt; image extensions, which setFile also accepts, are not in it.
     */
    public void examinarPdf()
    {
        Log.d("Main.examinarPdf()");
        
        JFileChooser chooser = SwingUtil.chooser(getTemplateSelected().rutaArchivo);
        chooser.setFileFilter(new FileNameExtensionFilter("PDF, ZIP zpl, TEXT zpl", "pdf", "zip", "txt"));
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
        {
            setFileAsync(chooser.getSelectedFile());
        }
    }

    /**
     * A null file only resets the window title. Otherwise setFile is wrapped in RunProgress and
     * passed to Utils.execute, so the progress bar is shown and any exception ends in an error
     * dialog.
     */
    public void setFileAsync(File file)
    {
        Log.d("Main.setFileAsync(%s)", file);
        
        if (file == null) setTitle(Conf.APP_NAME);
        else Utils.execute(new RunProgress()
            {
                public void runProccess() throws Exception
                {
                    setFile(file);
                }
            });
    }

    /**
     * Chooses a handler by lowercased extension, so "Label.PDF" becomes "pdf" and goes to
     * setFilePdf. Images are added as picture nodes only when a template is selected and are
     * silently skipped otherwise. Any other extension throws, and RunProgress reports it.
     */
    public void setFile(final File file) throws Exception
    {
        String ext = Archivo.ext(file).toLowerCase();
        switch (ext)
        {
            case "pdf":
                setFilePdf(file);
                break;
            case "txt":
                setFileZpl(file);
                break;
            case "zip":
                setFileZip(file);
                break;
            case "bmp":
            case "jpg":
            case "jpeg":
            case "png":
                if (getTemplateSelected() != null)
                {
                    panelPdf.addPicture(file);
                }
                break;
            default:
                throw new Exception("Extencion '" + ext + "' no valid.");
        }
    }

    /**
     * Only the text file Archivo.descomprimeYObtenTxt returns is processed; when it returns null,
     * the zip is ignored without an error.
     */
    public void setFileZip(File zip) throws Exception
    {
        File txt = Archivo.descomprimeYObtenTxt(zip);
        if (txt != null) setFileZpl(txt);
    }

    /**
     * The template's ZPL service renders the text into a temporary PDF that the JVM deletes on
     * exit. crear_cut_default is set on the visible panel before rendering so the new pages are
     * built with a default cut. A null selected template makes getTemplateSelected().zpl throw,
     * which RunProgress reports.
     */
    public void setFileZpl(File zpl) throws Exception
    {
        File pdf = File.createTempFile("zpl", ".pdf");
        pdf.deleteOnExit();

        ZplViewer api = getTemplateSelected().zpl.api();
        api.requestToFile(zpl, pdf);
        panelPdf.crear_cut_default = true;
        
        setFilePdf(pdf);
    }

    /**
     * After reading, the print controls are enabled, and the cut runs at once only when the cut
     * tab is active (esCorte). Otherwise the pages are just drawn for design.
     */
    public void setFilePdf(File pdf) throws Exception
    {
        leerPdf(pdf);
        enabledTopButtons(true);
        renderizar(esCorte());
    }

    /**
     * Reads into the selected template. With no selection nothing is read and renderizar later
     * does nothing.
     */
    private void leerPdf(File pdf) throws Exception
    {
        Log.d("Main.leerPdf(%s)", pdf);

        PdfTemplate mTemplate = getTemplateSelected();
        if (mTemplate != null) mTemplate.leerPdf(pdf);
    }

    /**
     * Closes the PDF of every template in the list, not only the selected one.
     */
    private void cerrarPdfs()
    {
        Log.d("Main.cerrarPdfs()");        

        for (int i = 0; i < listModelTemplates.getSize(); i++)
        {
            PdfTemplate template = (PdfTemplate) listModelTemplates.get(i);
            template.cerrarPdf();
        }
    }

    /**
     * Pages are drawn only when a template is selected and its pdfDocCache is set. The cut then
     * runs on the visible panel when ejecutarCorte is true.
     */
    void renderizar(boolean ejecutarCorte) throws Exception
    {
        Log.d("Main.renderizar(ejecutarCorte : %s)", ejecutarCorte);        

        PdfTemplate template = getTemplateSelected();
        if (template != null && template.pdfDocCache != null)
        {
            crearPaguinas(template);
            if (ejecutarCorte) procesarCorte(template, panelPdf);
        }
    }

    /**
     * Index 1 is the design tab; see the tab order set in initComponents.
     */
    public void abrirDiseno()
    {
        Log.d("Main.abrirDiseno()");
        tabPanel.setSelectedIndex(1);
    }

    /**
     * True only when the cut tab (index 0) is showing and tabPanel is enabled. setFilePdf uses it
     * to decide between cutting at once and only drawing.
     */
    public boolean esCorte()
    {
        return tabPanel.getSelectedIndex() == 0 && tabPanel.isEnabled();
    }

    /**
     * The title shows the cached PDF path before the pages are built into panelPdf.
     */
    private void crearPaguinas(PdfTemplate templateModel) throws Exception
    {
        setTitle(templateModel.pdfFileCache.getPath());
        templateModel.crearPaguinas(panelPdf);
    }

    /**
     * Called on every template selection. With no PDF cached, only the title resets; otherwise
     * page building runs in RunProgress.
     */
    private void crearPaguinasAsync(final PdfTemplate templateModel)
    {
        Log.d("Main.crearPaguinasAsync()");        

        if (templateModel.pdfDocCache == null) setTitle(Conf.APP_NAME);
        else Utils.execute(new RunProgress()
            {
                public void runProccess() throws Exception
                {
                    crearPaguinas(templateModel);
                }
            });
    }
    
    /**
     * Reads the stored templates, points the watch service at them, then refills the list model.
     * The selection is not restored here; callers such as windowOpened choose it afterwards.
     */
    public void cargarPlantillas()
    {
        Log.d("Main.cargarPlantillas()");
        
        List<PdfTemplate> templates = PdfTemplate.read();
        watchFiles.setPaths(templates);
        listModelTemplates.clear();
        SwingUtil.fill(templates, listModelTemplates);
    }

    /**
     * Runs after every node change, template edit, addition and deletion. It writes the whole list
     * in model order and refreshes the watch paths so the running service sees the current
     * settings.
     */
    public void guardarPlantillas()
    {
        Log.d("Main.guardarPlantillas()");
        
        List<PdfTemplate> templates = SwingUtil.asList(listModelTemplates);
        watchFiles.setPaths(templates);
        PdfTemplate.write(templates);
    }

    /**
     * Returns null when nothing is selected, and many callers check for that.
     */
    public PdfTemplate getTemplateSelected()
    {
        return (PdfTemplate) listViewTemplates.getSelectedValue();
    }
    
    /**
     * For a real template, open controls are enabled, print is enabled only when its PDF is
     * already cached, old pages are cleared, nodes is rebound, and pages are rebuilt in
     * RunProgress. For null, everything is disabled and nodes is bound to an empty template so the
     * side lists show nothing.
     */
    public void setTemplateSelected(PdfTemplate template)
    {
        Log.d("Main.setTemplateSelected(%s)", template);
        
        if (template != null)
        {
            enabledOpenButton(true);
            enabledTopButtons(template.pdfDocCache != null);
            panelPdf.clearPages();

            nodes.setTemplate(template);

            crearPaguinasAsync(template);
        }
        else
        {
            enabledOpenButton(false);
            enabledTopButtons(false);
            panelPdf.clearPages();

            nodes.setTemplate(new PdfTemplate());
        }
    }

    /**
     * A valid index is selected; anything from the list size upward, or -1, clears the selection.
     * Example: a saved index of 3 with two templates clears it; the selection listener ignores the
     * -1, so the view is set to no template here and file input is disabled.
     */
    private void seleccionaPlantilla(int i)
    {
        Log.d("Main.seleccionaPlantilla(i : %s)", i);        

        if (i < listModelTemplates.getSize() && i != -1)
        {
            listViewTemplates.setSelectedIndex(i);
        }
        else
        {
            listViewTemplates.setSelectedIndex(-1);
            setTemplateSelected(null);
        }
    }

    /**
     * Asks first, then removes the template, closes its PDF, selects the first remaining entry,
     * and saves. With an empty list, seleccionaPlantilla(0) clears the selection and
     * noHayPlantillas then opens the new-template dialog.
     */
    public void deleteTemplate(PdfTemplate template)
    {
        if (template == null) return;
        int opcion = JOptionPane.showConfirmDialog(this, Lang.get("desea_eliminar_a", template.nombre), Lang.get("confirmar"), JOptionPane.YES_NO_OPTION);
        if (opcion == JOptionPane.YES_OPTION)
        {
            listModelTemplates.removeElement(template);

            template.cerrarPdf();
            seleccionaPlantilla(0);
            guardarPlantillas();

            noHayPlantillas();
        }
    }

    /**
     * The dialog edits the template passed in. updateUI repaints the list so a changed name shows,
     * and the new page range is outlined in the panel.
     */
    public void editTemplate(PdfTemplate template)
    {
        if (template == null) return;
        TemplateDialog form = new TemplateDialog(this, true);
        form.setTemplateModel(template);
        if (form.showDialog(getRootPane()))
        {
            template = form.getTemplateModel();

            listViewTemplates.updateUI();
            guardarPlantillas();

            panelPdf.paintBorde(template.paguinaInicio, template.paguinaFin);
        }
    }

    /**
     * The new template is added and selected, which goes through the selection listener into
     * setTemplateSelected. It is then saved, and the design tab is opened so the user can place
     * cuts.
     */
    public void newTemplate()
    {
        TemplateDialog form = new TemplateDialog(this, true);
        if (form.showDialog(getRootPane()))
        {
            PdfTemplate template = form.getTemplateModel();

            listModelTemplates.addElement(template);
            listViewTemplates.setSelectedValue(template, true);
            guardarPlantillas();

            abrirDiseno();
            enabledOpenButton(true);
        }
    }

    /**
     * The tutorial dialog is called first. With no templates, file input is disabled and the
     * new-template dialog opens. If the bound template has no cuts afterwards, the design tab is
     * shown.
     */
    private void noHayPlantillas()
    {
        Log.d("Main.noHayPlantillas()");        

        TutorialDialog.mostrarTutorial();
        if (listModelTemplates.getSize() == 0)
        {
            enabledOpenButton(false);
            newTemplate();
        }

        if (nodes.cuts.isEmpty()) abrirDiseno();
    }

    /**
     * One switch for every way a file can arrive: the cut panel's controls, the page panel, the
     * Open item, the panel's own open button and the drop target.
     */
    public void enabledOpenButton(boolean b)
    {
        Log.d("Main.enabledOpenButton(b : %s)", b);        

        SwingUtil.enable(panelCut, b);
        SwingUtil.enable(panelPdf, b);
        menuItemOpenFile.setEnabled(b);
        panelPdf.enabledOpenButton(b);
        dropTarget.setActive(b);
    }
    
    /**
     * The print item and the panel's top buttons. setTemplateSelected enables them only when a PDF
     * is cached, and setFilePdf after reading one.
     */
    public void enabledTopButtons(boolean b)
    {
        menuItemToPrint.setEnabled(b);
        panelPdf.enabledTopButtons(b);
    }

    /**
     * Works for cuts and images alike. After the dialog is accepted, the change event refreshes
     * the side list, all templates are saved, and the page panel repaints.
     */
    public void editNode(PDNodeView node)
    {
        if (node == null) return;
        NodeDialog dialog = new NodeDialog(this, true);
        dialog.setModel(node);
        if (dialog.showDialog(getRootPane()))
        {
            nodes.fireContentsChanged(node);
            guardarPlantillas();
            panelPdf.updateUI();
        }
    }

    /**
     * On acceptance only the images model is notified; no save or repaint is called here.
     */
    public void editImg(PdfImg img)
    {
        if (img == null) return;
        PdfImgDialog dialog = new PdfImgDialog(this, true);
        dialog.setModel(img);
        if (dialog.showDialog(getRootPane()))
        {
            nodes.images.fireContentsChanged(img);
        }
    }

    /**
     * Every add, remove or change event saves every template, so node edits persist without an
     * explicit save.
     */
    ListDataListener layersListener = new ListDataListener()
    {
        public void intervalAdded(ListDataEvent e) { guardarPlantillas(); }
        public void intervalRemoved(ListDataEvent e) { guardarPlantillas(); }
        public void contentsChanged(ListDataEvent e) { guardarPlantillas(); }
    };

    /**
     * Export is checked before print; if neither radio button is selected, nothing happens, no
     * message appears and it returns false. Each outcome is shown as a toast for 3000
     * milliseconds, and true is returned only when the pieces were exported or printed.
     */
    boolean procesarCorte(final PdfTemplate model, final PDPanelView p) throws Exception
    {
        Log.d("Main.procesarCorte()");        
        
        if (rbtnExportar.isSelected())
        {
            if (exportarMiniaturas(model, p))
            {
                Toast.makeToast(getRootPane(), Lang.get("imp_terminada"), 3000, Toast.Style.SUCCESS).show();
                return true;
            }
            else Toast.makeToast(getRootPane(), Lang.get("no_fue_impreso"), 3000, Toast.Style.ERROR).show();
        }
        else if (rbtnImprimir.isSelected())
        {
            if (imprimirMiniaturas(model, p))
            {
                Toast.makeToast(getRootPane(), Lang.get("corte_terminado"), 3000, Toast.Style.SUCCESS).show();
                return true;
            }
            else Toast.makeToast(getRootPane(), Lang.get("no_fue_impreso"), 3000, Toast.Style.ERROR).show();
        }
        return false;
    }

    /**
     * Cuts the selected template on the visible panel inside RunProgress, so failures become error
     * dialogs.
     */
    private void procesarCorteAsync(final PdfTemplate template)
    {
        Log.d("Main.procesarCorteAsync()");        

        Utils.execute(new RunProgress()
            {
                public void runProccess() throws Exception
                {
                    procesarCorte(template, panelPdf);
                }
            });
    }

    /**
     * With no template or no cuts, it shows a message and returns false, which procesarCorte turns
     * into the error toast. try-with-resources closes the document even when cutting throws.
     */
    boolean exportarMiniaturas(PdfTemplate model, PDPanelView p) throws Exception
    {
        Log.d("Main.exportarMiniaturas()");        

        if (model == null || model.cuts.isEmpty())
        {
            SwingUtil.mostrar_mensaje(this, Lang.get("no_hay_capas"));
            return false;
        }
        try (PdfFileDoc doc = new PdfFileDoc(model))
        {
            return doc.cutPagesAndSave(p.pages());
        }
    }

    /**
     * Same checks and structure as exportarMiniaturas, but it sends the pieces through PdfPrintDoc
     * instead of PdfFileDoc.
     */
    boolean imprimirMiniaturas(PdfTemplate model, PDPanelView p) throws Exception
    {
        Log.d("Main.imprimirMiniaturas()");        

        if (model == null || model.cuts.isEmpty())
        {
            SwingUtil.mostrar_mensaje(this, Lang.get("no_hay_capas"));
            return false;
        }
        try (PdfPrintDoc doc = new PdfPrintDoc(model))
        {
            return doc.cutPagesAndSave(p.pages());
        }
    }

    // ==========================================================================
    abstract class RunProgress implements Runnable
    {
        /**
         * Holds the actual work. run wraps it with the wait cursor and progress bar, and turns any
         * exception into an error dialog after hiding them again.
         */
        public abstract void runProccess() throws Exception;

        @Override
        public void run()
        {
            // The bar is hidden on both paths, so a failed task does not leave the wait cursor
            // showing.
            try
            {
                mostrarProgrDialog();
                runProccess();
                ocultarProgrDialog();
            }
            catch (Exception e)
            {
                ocultarProgrDialog();
                SwingUtil.mostrar_error(MainFrame.this.getParent(), e);
            }
        }
    }
    
    /**
     * Shows the wait cursor over the frame and reveals the indeterminate progress bar.
     */
    void mostrarProgrDialog()
    {
        setCursor(new Cursor(Cursor.WAIT_CURSOR));
        progressBar.setVisible(true);
    }
    
    void ocultarProgrDialog()
    {
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        progressBar.setVisible(false);
    }
    
//=========================================================================
    WatchFiles watchFiles = new WatchFiles();

    /**
     * Clears the log and disables Start before starting the service with this frame as callback;
     * Stop is enabled only after start returns.
     */
    private void start()
    {
        txtLog.setText("");
        btnStart.setEnabled(false);
        log("Start watch service\n");

        watchFiles.start(this);

        btnStop.setEnabled(true);
    }

    /**
     * Stop is disabled first so a second press cannot stop twice; Start is re-enabled only after
     * the service has stopped.
     */
    private void stop()
    {
        btnStop.setEnabled(false);
        log("Stop watch service\n");

        watchFiles.stop();

        btnStart.setEnabled(true);
    }

    /**
     * The dialog offers yes, no and cancel; only Yes stops the service.
     */
    private void stopAsk()
    {
        int op = JOptionPane.showConfirmDialog(MainFrame.this, Lang.get("desea_detener_servicios_corte"));
        if (op == JOptionPane.YES_OPTION) stop();
    }

    /**
     * As in stopAsk, only Yes starts the service; No or Cancel leave it idle.
     */
    private void startAsk()
    {
        int op = JOptionPane.showConfirmDialog(MainFrame.this, Lang.get("desea_iniciar_servicios_corte"));
        if (op == JOptionPane.YES_OPTION) start();
    }
    
    /**
     * Each service error is logged, shown in a dialog, and followed by an offer to stop the
     * service.
     */
    @Override
    public void onFaild(Exception e)
    {
        log("Error " + e.getMessage() + "\n");
        JOptionPane.showMessageDialog(MainFrame.this, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        stopAsk();
    }

    /**
     * A zip is processed only when the template allows unzipping. Its contents are extracted next
     * to it, the zip is deleted, and each extracted file goes back through watchFile, so nested
     * zips unpack in turn. It returns false so the zip itself is not cut. Other files must pass
     * the template's extension and name checks.
     */
    public boolean validFile(File file, String fileExt, PdfTemplate template) throws Exception
    {
        if (fileExt.equals("zip"))
        {
            if (!template.isUnzip) return false;
            log("Unzipping file " + file);

            List<File> files = Archivo.descomprimirZipEn(file, file.getParentFile());
            file.delete();
            for (File f : files) // auto print zips contains
            {
                if (f.isFile()) watchFile(f, Archivo.ext(f).toLowerCase(), template);
            }
            return false;
        }

        if (!template.validExt(fileExt)) return false;
        if (!template.validLookFileName(file)) return false;
        return true;
    }
    
    /**
     * <pre>
     * file : archivo que se procesara, y se cortara
     * </pre>
     */
    @Override
    public void watchFile(File file, String fileExt, WatchFiles.OnPath onPath) throws Exception
    {
        // The watch paths come from the template list in cargarPlantillas and guardarPlantillas,
        // so each path object is the template that owns it.
        PdfTemplate template = (PdfTemplate) onPath;
        if (!validFile(file, fileExt, template)) return;
        
        log("Processing the file '" + file + "'");
        {
            // A private panel renders watched files so the design view on screen is left
            // unchanged.
            PDPanelView pdfPanel = new PDPanelView();
            File pdf = file;
            // Here both txt and zpl are converted to a temporary PDF, while setFile accepts only
            // txt; the default-cut flag is set on the private panel.
            if (fileExt.equals("txt") || fileExt.equals("zpl"))
            {
                pdf = File.createTempFile("zpl", ".pdf"); pdf.deleteOnExit();
                ZplViewer api = template.zpl.api();
                api.requestToFile(file, pdf);
                pdfPanel.crear_cut_default = true;
            }
            template.leerPdf(pdf);
            template.crearPaguinas(pdfPanel);
            
            // Brings the frame forward before printing so the printing step is visible to the
            // user.
            SwingUtil.frameFocus(this);
            log("Printing '" + pdf.getName() + "' to '" + template.impresora + "'");
            if (!procesarCorte(template, pdfPanel)) throw new Exception("Failed printing '" + pdf.getName() + "'");
            log("Successful printing '" + pdf.getName() + "'");
            // The PDF is closed after a successful cut. When an exception is thrown earlier, this
            // line and the post action are skipped and the source file stays in place.
            template.cerrarPdf();
        }
        postProccesingFieAction(file, template);
    }
    
    /**
     * Action 0 moves the file to the trash and action 1 changes its extension; any other value
     * leaves the file untouched. Either failure throws, which reaches the watch service.
     */
    void postProccesingFieAction(File file, PdfTemplate template) throws Exception
    {
//        0 Eliminar, 1 Cambiar Ext.
        if (template.postProccesingFieAction == 0)
        {
            if (!Archivo.moverBasurero(file)) throw new Exception("Could not delete '" + file + "' file");
            log("'" + file.getName() + "' file deleted\n");
        }
        else if (template.postProccesingFieAction == 1)
        {
            File renamefile = template.changeExt(file);
            // changeExt returning the same file is taken as a failed rename.
            if (file.equals(renamefile)) throw new Exception("Failed to rename '" + file + "' file");
            log("'" + file.getName() + "' file rename for '" + renamefile.getName() + "'\n");
        }
    }

    /**
     * Appends the stamped text and moves the caret to the end so the log view scrolls to the
     * newest line.
     */
    public void log(String format)
    {
        String str = logFormat(format);
        txtLog.append(str);
        txtLog.setCaretPosition(txtLog.getText().length());
    }

    /**
     * Blank text is returned unchanged with no timestamp. Otherwise it becomes "date-time -> text"
     * plus a newline; for "Stop watch service\n" that leaves a blank line after the entry.
     */
    String logFormat(String format)
    {
        if (Util.isBlank(format)) return format;
        return Formats.datetime(new Date()) + " -> " + format + "\n";
    }
}
