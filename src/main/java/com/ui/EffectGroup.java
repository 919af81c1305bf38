/*
 * Keeps a growable array of Emitter objects built from SideSpec entries and drives them as one
 * group. addEmitters appends one Emitter per spec, update binds each emitter's link to its target
 * and then updates it, draw binds both preLink and link, and dispose disposes every emitter. The
 * updating flag is shared state: update does nothing while it is set, pause sets it, and only draw
 * clears it, so after pause nothing updates until the next draw.
 */
package com.ui;

public class EffectGroup {
    private Emitter[] emitters;
    private BaseGame renderer;
    private boolean updating;

    public EffectGroup(BaseGame renderer) {
        this.renderer = renderer;
    }

    /**
     * Appends after any existing emitters: with 2 emitters and 3 specs the new array holds 5, with
     * the old two copied to slots 0–1 and new ones created at 2–4. Every new emitter gets this
     * group's renderer and the given target.
     */
    public void addEmitters(BaseGame target, SideSpec[] specs) {
        Emitter[] grown;
        int offset;
        if(this.emitters == null) {
            grown = new Emitter[specs.length];
            this.emitters = grown;
            offset = 0;
        }
        else {
            offset = this.emitters.length;
            grown = new Emitter[this.emitters.length + specs.length];
            int i;
            for(i = 0; i < this.emitters.length; ++i) {
                grown[i] = this.emitters[i];
            }
            this.emitters = grown;
        }

        for(int i = 0; i < specs.length; ++i) {
            this.emitters[offset + i] = new Emitter(this.renderer, target, specs[i]);
        }
    }

    public void update() {
        if(this.emitters == null) {
            return;
        }

        // A nested call made while the loop below runs returns here, as does any call after pause
        // until draw clears the flag.
        if(this.updating) {
            return;
        }

        this.updating = true;
        int i;
        for(i = 0; i < this.emitters.length; ++i) {
            Emitter emitter = this.emitters[i];
            // An emitter already marked busy is skipped, and its flag is held only around its own
            // binding and update.
            if(emitter.busy) {
                continue;
            }
            else {
                emitter.busy = true;
            }

            // The link is bound to the emitter's target before every update.
            emitter.link.bindFixed(emitter.target);
            emitter.update();
            emitter.busy = false;
        }

        this.updating = false;
    }

    public void dispose() {
        if(this.emitters != null) {
            Emitter[] emitters = this.emitters;
            int i = -1;
            while(++i < emitters.length) {
                emitters[i].dispose();
            }

            this.emitters = null;
        }

        this.renderer = null;
    }

    public void pause() {
        this.updating = true;
    }

    public void draw() {
        Emitter emitter;
        this.updating = false;
        if(this.emitters != null) {
            Emitter[] emitters = this.emitters;
            int length = emitters.length;
            int i;
            for(i = 0; i < length; ++i) {
                emitter = emitters[i];
                emitter.preLink.bindFixed(emitter.target);
                emitter.link.bindFixed(emitter.target);
            }
        }
    }
}
