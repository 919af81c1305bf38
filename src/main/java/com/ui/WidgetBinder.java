/*
 * Builds one Track per NodeSpec against a target node and registers with an owner node's link
 * collection and node listeners. Controller changes re-render the tracks whose slot matches.
 * release undoes both registrations and drops all references.
 */
package com.ui;

class WidgetBinder implements BaseGame.NodeListener, Controller.ControllerListener {
   Track[] widgets;
   private BaseGame node;
   private BaseGame target;

   /**
    * Builds every track before registering, so the tracks are complete when the owner first
    * notifies; specs and widgets share indices.
    */
   WidgetBinder(NodeSpec[] specs, BaseGame target, BaseGame owner) {
      this.widgets = new Track[specs.length];

      for (int i = 0; i < specs.length; ++i) {
         this.widgets[i] = createWidget(specs[i], target);
      }

      owner.link.add(this);
      owner.addNodeListener(this);
      this.node = owner;
      this.target = target;
   }

   /**
    * Chooses the Track subclass by spec type; any type not listed gets a plain Track with no
    * target.
    */
   static Track createWidget(NodeSpec spec, BaseGame target) {
      switch (spec.type) {
         case Color:
            return new KeyframeTrack(spec, target);
         case Look:
            return new LookWidget(spec, target);
         case Size:
            return new SizeWidget(spec, target);
         case Icon:
            return new IconWidget(spec, target);
         case Text:
            return new TextWidget(spec, target);
         case XY:
            return new PositionWidget(spec, target);
         case Display:
            return new DisplayWidget(spec, target);
         default:
            return new Track(spec);
      }
   }

   /**
    * The node null check makes a repeat call skip unregistering. widgets becomes null, so
    * updateBindings must not run afterwards, while updateAll checks for it.
    */
   void release() {
      if (this.node != null) {
         if (this.node.link != null) {
            this.node.link.remove(this);
         }

         this.node.removeNodeListener(this);
         this.node = null;
      }

      this.target = null;
      this.widgets = null;
   }

   /**
    * Only tracks on the changed slot render, each given the target, the owner node, the page and
    * the immediate flag.
    */
   void updateBindings(int slot, int page, boolean immediate) {
      for (int i = 0; i < this.widgets.length; ++i) {
         Track widget = this.widgets[i];
         if (widget.slot == slot) {
            widget.render(this.target, this.node, page, immediate);
         }
      }

   }

   @Override
   public void onControllerChange(BaseGame source, String controllerName, int slot, String pageName, int page, boolean immediate) {
      this.updateBindings(slot, page, immediate);
   }

   @Override
   public void onNodeDispose(BaseGame source) {
      // Unlike release, this does not call removeNodeListener or clear the target and tracks;
      // later renders get a null owner.
      if (this.node != null) {
         if (this.node.link != null) {
            this.node.link.remove(this);
         }

         this.node = null;
      }

   }

   void updateAll(Emitter emitter) {
      // Skips silently after release, when widgets is null.
      if (this.widgets != null) {
         for (int i = 0; i < this.widgets.length; ++i) {
            this.widgets[i].update(emitter);
         }

      }
   }
}
